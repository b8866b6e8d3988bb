<%-- NDSEditAction: one NDS setting (ndsAuth, authProfile); posts to NDSSaveAction (Save, Copy, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="NDS Authentication" usesjQuery="true"/>
<body>
<vz:header pageName="NDS Authentication"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="NDS Authentication"/>
  <vz:form action="/action/auth/NDSSaveAction">
    <input type="hidden" name="ndsKey" value="${ndsAuth.persistent ? ndsAuth.key : ''}"/>
    <input type="hidden" name="profileKey" value="${authProfile.key}"/>
    <input type="hidden" name="profileTypeKey" value="${not empty authProfile.profileType ? authProfile.profileType.key : param.profileTypeKey}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="ndsName" value="${ndsAuth.name}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" value="on" <c:if test="${authProfile.active or not authProfile.persistent}">checked</c:if>/></td></tr>
      <tr><td>Tree</td><td><vz:input name="ndsTree" value="${ndsAuth.tree}"/></td></tr>
      <tr><td>Organization</td><td><vz:input name="ndsOrganization" value="${ndsAuth.organization}"/></td></tr>
      <tr><td>Organization unit</td><td><vz:input name="ndsOrganizationUnit" value="${ndsAuth.orgUnit}"/></td></tr>
      <tr><td>Default class</td><td><vz:select name="defaultClassKey" selectedValue="${ndsAuth.defaultClassKey}">
        <c:forEach var="cls" items="${potentialClassList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowSave and ndsAuth.persistent}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/auth/AuthProfileEditAction">Back to the authentication connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
