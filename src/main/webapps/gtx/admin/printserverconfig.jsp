<%-- The configuration of a print server as its agent reports it (PrintServerConfigVerificationAction, or
     the Generate actions with the script result), posted to PrintServerConfigureAction to save, verify, or
     create (and run) the configuration script. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Print Server Configuration" usesjQuery="true"/>
<body>
<vz:header pageName="Print Server Configuration"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="printServerConfigForm" action="/action/printserver/PrintServerConfigureAction">
  <c:set var="psi" value="${printServerInfo}"/>
  <vz:contentHeader title="Print Server Configuration" includeSave="${allowSave}"/>
  <p><a href="/action/printserver/PrintServerEditAction?printServerKey=${printServer.key}"><c:out value="${printServer.printServerName}"/></a></p>
  <vz:input type="hidden" name="printServerKey" value="${printServer.key}"/>
  <vz:input type="hidden" name="printSpoolerKey" value="${psi.spoolerType.key}"/>
  <table class="formLayout">
    <tr><td>Spooler</td><td><c:out value="${psi.spoolerType.desc}"/> <c:out value="${psi.cupsVersion}"/></td></tr>
    <tr><td>CUPS IPP port</td><td><vz:input name="cupsIPPPort" value="${psi.cupsIPPPort}" size="6"/></td></tr>
    <tr><td>CUPS spool / certificate directories</td><td><vz:input name="cupsSpoolDir" value="${psi.cupsSpoolDirectory}"/> <vz:input name="cupsCertDir" value="${psi.cupsCertificateDirectory}"/></td></tr>
    <tr><td>CUPS configuration file</td><td><vz:input name="cupsConfFile" value="${psi.cupsConfFile}"/></td></tr>
    <tr><td>CUPS backend / notifier directories</td><td><vz:input name="cupsBackendDir" value="${psi.cupsBackendDirectory}"/> <vz:input name="cupsNotifierDir" value="${psi.cupsNotifierDirectory}"/></td></tr>
    <tr><td>LPRng lpc / lpr / lprm</td><td><vz:input name="lprngLPC" value="${psi.lprngLPCCommand}"/> <vz:input name="lprngLPR" value="${psi.lprngLPRCommand}"/> <vz:input name="lprngLPRM" value="${psi.lprngLPRMCommand}"/></td></tr>
    <tr><td>LPRng configuration / permission files</td><td><vz:input name="lprngConfFile" value="${psi.lprngConfFile}"/> <vz:input name="lprngPermFile" value="${psi.lprngPermFile}"/></td></tr>
    <tr><td>LPRng checkpc</td><td><vz:input name="lprngCheckPC" value="${psi.lprngCheckPCCommand}"/></td></tr>
    <tr><td>Agent home</td><td><vz:input name="agentGS4Home" value=""/></td></tr>
  </table>
  <c:forEach var="m" items="${psi.operationErrors}"><p><c:out value="${m}"/></p></c:forEach>
  <c:forEach var="m" items="${psi.autoConfigureErrors}"><p><c:out value="${m}"/></p></c:forEach>
  <c:forEach var="m" items="${psi.informationalText}"><p><c:out value="${m}"/></p></c:forEach>
  <c:if test="${not empty configureResult}"><h2>Configuration script</h2>
    <p><c:out value="${configureResult.configScriptLocation}"/></p><pre><c:out value="${configureResult.resultMessage}"/></pre></c:if>
  <p><vz:button actionKey="verify" value="Verify"/> <vz:button actionKey="createConfig" value="Create Script"/> <vz:button actionKey="createAndRun" value="Create and Run Script"/></p>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
