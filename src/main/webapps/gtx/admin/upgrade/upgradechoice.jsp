<%-- InitialUpgradeAction: site name, serial number and license key (siteName, serialNo, licenseKey), and whether to configure this installation anew or upgrade from a GS3 database; posts to UpgradeOrConfigureAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Set Up" usesjQuery="true"/>
<body>
<vz:header pageName="Set Up"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Set Up"/>
  <vz:form action="/action/upgrade/UpgradeOrConfigureAction">
    <input type="hidden" name="choiceView" value="Y"/>
    <table class="formLayout">
      <tr><td>Site name</td><td><vz:input name="siteName" value="${siteName}"/></td></tr>
      <tr><td>Serial number</td><td><vz:input name="serialNo" value="${serialNo}"/></td></tr>
      <tr><td>License key</td><td><vz:input name="licenseKey" value="${licenseKey}" size="60"/></td></tr>
      <tr><td>Next</td><td><label><input type="radio" name="nextStep" value="Configure GS4" <c:if test="${not upgradeSelected}">checked</c:if>/>configure this installation</label><br/>
        <label><input type="radio" name="nextStep" value="Upgrade From GS3" <c:if test="${upgradeSelected}">checked</c:if>/>upgrade from a GS3 database</label></td></tr>
    </table>
    <vz:navButton includeNextButton="true" includePrevButton="false" includeCancelButton="false"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
