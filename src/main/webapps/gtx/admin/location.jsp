<%-- One printer location from LocationEditAction (or LocationSaveAction after a save), posted to LocationSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Location" usesjQuery="true"/>
<body>
<vz:header pageName="Location"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="locationForm" action="/action/LocationSaveAction">
  <vz:contentHeader title="Location" includeSave="${allowSave}" includeDelete="${allowDelete && location.persistent}"/>
  <vz:input type="hidden" name="locationKey" value="${location.persistent ? location.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${location.name}"/></td></tr>
    <tr><td>Building</td><td><vz:input name="building" value="${location.building}"/></td></tr>
    <tr><td>Floor</td><td><vz:input name="floor" value="${location.floor}"/></td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
