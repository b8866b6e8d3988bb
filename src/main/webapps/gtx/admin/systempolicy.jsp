<%-- SystemPolicyEditAction: the system policy (systemPolicy) with the brandings to choose from (allBrandings); posts every field to SystemPolicySaveAction. tabSelected, authServer, authToken and authError tell of the mail server sign-in (OAuth2). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<html>
<vz:head title="System Policy" usesjQuery="true"/>
<body>
<vz:header pageName="System Policy"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="System Policy"/>
  <c:set var="sp" value="${systemPolicy}"/>
  <vz:form action="/action/SystemPolicySaveAction">
    <table class="formLayout">
      <tr><th colspan="2">Site</th></tr>
      <tr><td>Site name</td><td><vz:input name="siteName" value="${sp.siteName}"/></td></tr>
      <tr><td>Serial number</td><td><vz:input name="serialNo" value="${sp.serialNo}"/></td></tr>
      <tr><td>License key</td><td><vz:input name="licenseKey" value="${sp.licenseKey}" size="60"/></td></tr>
      <tr><td>Control Center branding</td><td><vz:select name="controlCenterBrandingKey" selectedValue="${sp.controlCenterBrandingKey}">
        <c:forEach var="b" items="${allBrandings}"><vz:option value="${b.key}" text="${b.name}"/></c:forEach></vz:select></td></tr>
      <tr><td>Menu</td><td><vz:select name="menuModeId" selectedValue="${sp.menuModeId}">
        <c:forEach var="m" items="${MenuMode.getAllMenuModes()}"><vz:option value="${m.menuModeId}" text="${m.description}"/></c:forEach></vz:select></td></tr>
      <tr><td>Home page items</td><td><vz:select name="controlCenterItemDisplayType" selectedValue="${sp.controlCenterItemDisplayType.key}">
        <c:forEach var="t" items="${ControlCenterItemDisplayType.getAll()}"><vz:option value="${t.key}" text="${t.name}"/></c:forEach></vz:select></td></tr>
      <tr><td>Admin session time-out (minutes)</td><td><vz:input name="adminSessionTimeout" value="${sp.adminSessionTimeout}"/></td></tr>
      <tr><td>User session time-out (minutes)</td><td><vz:input name="userSessionTimeout" value="${sp.userSessionTimeout}"/></td></tr>
      <tr><th colspan="2">Accounts</th></tr>
      <tr><td>Allow credit</td><td><input type="checkbox" name="allowCredit" value="on" <c:if test="${sp.allowCredit}">checked</c:if>/> limit <vz:input name="creditLimit" value="${sp.creditLimit.toDouble()}"/></td></tr>
      <tr><td>Notify users below</td><td><input type="checkbox" name="notifyUser" value="on" <c:if test="${sp.notifyUser}">checked</c:if>/> <vz:input name="notifyAmount" value="${sp.notifyAmount.toDouble()}"/></td></tr>
      <tr><td>Fiscal year end</td><td><vz:input name="fiscalYearEnd" value="${sp.fiscalYearEnd}"/></td></tr>
      <tr><td>Print/copy PINs</td><td><input type="checkbox" name="allowCopyPINs" value="on" <c:if test="${sp.allowCopyPINs}">checked</c:if>/></td></tr>
      <tr><td>Always authenticate externally</td><td><input type="checkbox" name="alwaysAuth" value="on" <c:if test="${sp.alwaysAuth}">checked</c:if>/></td></tr>
      <tr><td>Lost password requests</td><td><input type="checkbox" name="allowLostPasswordRequest" value="on" <c:if test="${sp.allowLostPasswordRequest}">checked</c:if>/> valid for <vz:input name="lostPasswordLifetime" value="${sp.lostPasswordLifetime}"/></td></tr>
      <tr><td>Lost password e-mail</td><td><vz:textArea name="lostPasswordEmailText" value="${sp.lostPasswordEmailText}" rows="3" cols="60"/></td></tr>
      <tr><td>External system offline message</td><td><vz:input name="externalSystemOfflineMessage" value="${sp.externalSystemOfflineMessage}" size="60"/></td></tr>
      <tr><td>No external account message</td><td><vz:input name="noExternalSystemAccountMessage" value="${sp.noExternalSystemAccountMessage}" size="60"/></td></tr>
      <tr><th colspan="2">Mail</th></tr>
      <tr><td>SMTP host</td><td><vz:input name="smtpHost" value="${sp.smtpHost}"/> port <vz:input name="smtpPort" value="${sp.smtpPort}"/> protocol <vz:input name="smtpProtocol" value="${sp.smtpProtocol}"/></td></tr>
      <tr><td>Sender address</td><td><vz:input name="smtpEmail" value="${sp.smtpEmail}"/></td></tr>
      <tr><td>Password (blank keeps it)</td><td><vz:input name="smtpPassword" type="password" value=""/></td></tr>
      <tr><td>Sign in with OAuth2</td><td><input type="checkbox" name="oAuth2" value="on" <c:if test="${sp.oAuth2}">checked</c:if>/> server <vz:input name="oAuthServer" value="${authServer}"/>
        <c:if test="${authError}">(the sign-in failed)</c:if><c:if test="${not empty authToken}">(signed in)</c:if></td></tr>
      <tr><td>Send errors to</td><td><vz:input name="emailOnError" value="${sp.emailOnError}"/></td></tr>
      <tr><td>Log level</td><td><vz:select name="logLevel" selectedValue="${sp.logLevel.key}">
        <c:forEach var="l" items="${[LogLevelType.Info, LogLevelType.Success, LogLevelType.Warn, LogLevelType.Error]}"><vz:option value="${l.key}" text="${l.desc}"/></c:forEach></vz:select></td></tr>
      <tr><th colspan="2">Housekeeping</th></tr>
      <tr><td>Nightly process at (HH:MM)</td><td><vz:input name="nightlyProcessExecutionTime" value="${fn:substring(sp.nightlyProcessExecutionTime, 11, 16)}"/></td></tr>
      <tr><td>Nightly scheduled quotas</td><td><input type="checkbox" name="nightlyScheduledQuota" value="on" <c:if test="${sp.nightlyScheduledQuota}">checked</c:if>/></td></tr>
      <tr><td>Backup</td><td><vz:select name="backupOption" selectedValue="${sp.backupOption.key}"><vz:option value="" text="None"/><c:forEach var="t" items="${[BackupOptionType.sqlBackup, BackupOptionType.customScriptBackup]}"><vz:option value="${t.key}" text="${t.name}"/></c:forEach></vz:select>
        command <vz:input name="backupCommand" value="${sp.backupCommand}"/> path <vz:input name="backupPath" value="${sp.backupPath}"/> keep <vz:input name="backupLimit" value="${sp.backupLimit}"/></td></tr>
      <tr><td>Export accounting data nightly</td><td><input type="checkbox" name="exportData" value="on" <c:if test="${sp.exportData}">checked</c:if>/> keep days <vz:input name="exportRetainDays" value="${sp.exportRetainDays}"/></td></tr>
      <tr><td>Keep print job history (days)</td><td><vz:input name="jobHistoryLifeSpan" value="${sp.jobHistoryLifeSpan}"/></td></tr>
      <tr><td>Keep session history (days)</td><td><vz:input name="sessionHistoryLife" value="${sp.sessionHistoryLife}"/></td></tr>
      <tr><td>Keep logs (days)</td><td><vz:input name="logExpiry" value="${sp.logExpiry}"/> messages <vz:input name="logMessageExpiry" value="${sp.logMessageExpiry}"/></td></tr>
      <tr><th colspan="2">Network</th></tr>
      <tr><td>Use a proxy</td><td><input type="checkbox" name="useProxyServer" value="on" <c:if test="${sp.useProxyServer}">checked</c:if>/> <vz:input name="httpProxyServer" value="${sp.httpProxyServer}"/> port <vz:input name="httpProxyPort" value="${sp.httpProxyPort}"/></td></tr>
      <tr><td>Single sign-on</td><td><vz:select name="ssoAuthType" selectedValue="${sp.ssoAuthType.key}"><c:forEach var="t" items="${SSOAuthType.getAll()}"><vz:option value="${t.key}" text="${t.description}"/></c:forEach></vz:select></td></tr>
      <tr><td>CAS server URL prefix</td><td><vz:input name="casServerUrlPrefix" value="${sp.casServerUrlPrefix}"/> sign-in URL <vz:input name="casServerLoginUrl" value="${sp.casServerLoginUrl}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
