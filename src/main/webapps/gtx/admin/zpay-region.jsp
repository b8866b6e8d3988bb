<%-- ZPayRegionEditAction: one region; posts to ZPayRegionSaveAction (Save, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Region" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Region"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Region"/>
  <vz:form action="/action/ZPayRegionSaveAction">
    <input type="hidden" name="zPayRegionKey" value="${zPayRegion.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayRegion.accountID}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="zPayRegionFirstName" value="${zPayRegion.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayRegionLastName" value="${zPayRegion.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayRegionPhoneNumber" value="${zPayRegion.phoneNumber}"/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayRegionMobileNumber" value="${zPayRegion.mobileNumber}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="zPayRegionEmail" value="${zPayRegion.email}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayRegionNotes" value="${zPayRegion.notes}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayRegionActive" value="on" <c:if test="${zPayRegion.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayRegion.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayRegionSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
