<%-- ZPayVendorEditAction: one vendor; posts to ZPayVendorSaveAction (Save, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Vendor" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Vendor"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Vendor"/>
  <vz:form action="/action/ZPayVendorSaveAction">
    <input type="hidden" name="zPayVendorKey" value="${zPayVendor.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayVendor.accountID}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="zPayVendorFirstName" value="${zPayVendor.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayVendorLastName" value="${zPayVendor.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayVendorPhoneNumber" value="${zPayVendor.phoneNumber}"/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayVendorMobileNumber" value="${zPayVendor.mobileNumber}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="zPayVendorEmail" value="${zPayVendor.email}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayVendorNotes" value="${zPayVendor.notes}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayVendorActive" value="on" <c:if test="${zPayVendor.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayVendor.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayVendorSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
