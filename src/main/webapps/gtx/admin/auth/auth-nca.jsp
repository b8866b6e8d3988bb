<%-- NetZComAuthEditAction: one AVRO authentication setting (ncaAuth, authProfile); posts to NetZComAuthSaveAction (Save, Copy, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.NetZcomAccountIDType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="AVRO Authentication" usesjQuery="true"/>
<body>
<vz:header pageName="AVRO Authentication"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="AVRO Authentication"/>
  <vz:form action="/action/auth/NetZComAuthSaveAction">
    <input type="hidden" name="ncaKey" value="${ncaAuth.persistent ? ncaAuth.key : ''}"/>
    <input type="hidden" name="profileKey" value="${authProfile.key}"/>
    <input type="hidden" name="profileTypeKey" value="${not empty authProfile.profileType ? authProfile.profileType.key : param.profileTypeKey}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="ncaName" value="${ncaAuth.name}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" value="on" <c:if test="${authProfile.active or not authProfile.persistent}">checked</c:if>/></td></tr>
      <tr><td>URL</td><td><vz:input name="ncaUrl" value="${ncaAuth.url}"/></td></tr>
      <tr><td>Device code</td><td><vz:input name="ncaDeviceCode" value="${ncaAuth.deviceCode}"/></td></tr>
      <tr><td>Primary ID</td><td><vz:select name="ncaPrimaryAccountID" selectedValue="${ncaAuth.primaryID.key}">
        <c:forEach var="t" items="${NetZcomAccountIDType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Secondary ID</td><td><vz:select name="ncaSecondaryAccountID" selectedValue="${ncaAuth.secondaryID.key}">
        <c:forEach var="t" items="${NetZcomAccountIDType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Default class</td><td><vz:select name="defaultClassKey" selectedValue="${ncaAuth.defaultClassKey}">
        <c:forEach var="cls" items="${potentialClassList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowSave and ncaAuth.persistent}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/auth/AuthProfileEditAction">Back to the authentication connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
