<%-- ExternalAuthEditAction: one External Command Authentication entry (extAuth, authProfile); posts to ExternalAuthSaveAction (Save, Copy, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="External Command Authentication" usesjQuery="true"/>
<body>
<vz:header pageName="External Command Authentication"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="External Command Authentication"/>
  <vz:form action="/action/auth/ExternalAuthSaveAction">
    <input type="hidden" name="extAuthKey" value="${extAuth.persistent ? extAuth.key : ''}"/>
    <input type="hidden" name="authType" value="3"/>
    <input type="hidden" name="profileKey" value="${authProfile.key}"/>
    <input type="hidden" name="profileTypeKey" value="${not empty authProfile.profileType ? authProfile.profileType.key : param.profileTypeKey}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="extAuthName" value="${extAuth.name}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" value="on" <c:if test="${authProfile.active or not authProfile.persistent}">checked</c:if>/></td></tr>
      <tr><td>Authentication command</td><td><vz:input name="cmd" value="${extAuth.cmd}"/></td></tr>
      <tr><td>User look-up command</td><td><vz:input name="userLookupCmd" value="${extAuth.userLookupCmd}"/></td></tr>
      <tr><td>Default class</td><td><vz:select name="defaultClassKey" selectedValue="${extAuth.defaultClassKey}">
        <c:forEach var="cls" items="${potentialClassList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowSave and extAuth.persistent}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/auth/AuthProfileEditAction">Back to the authentication connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
