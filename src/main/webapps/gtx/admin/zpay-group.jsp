<%-- ZPayGroupEditAction: one group; posts to ZPayGroupSaveAction (Save, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Group" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Group"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Group"/>
  <vz:form action="/action/ZPayGroupSaveAction">
    <input type="hidden" name="zPayGroupKey" value="${zPayGroup.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayGroup.accountID}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="zPayGroupFirstName" value="${zPayGroup.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayGroupLastName" value="${zPayGroup.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayGroupPhoneNumber" value="${zPayGroup.phoneNumber}"/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayGroupMobileNumber" value="${zPayGroup.mobileNumber}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="zPayGroupEmail" value="${zPayGroup.email}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayGroupNotes" value="${zPayGroup.notes}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayGroupActive" value="on" <c:if test="${zPayGroup.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayGroup.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayGroupSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
