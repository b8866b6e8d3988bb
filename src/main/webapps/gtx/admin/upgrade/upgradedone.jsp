<%-- UpgradeManager, last step: the upgrade is done; Next goes to the Control Center. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Upgrade Done" usesjQuery="true"/>
<body>
<vz:header pageName="Upgrade Done"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Upgrade Done"/>
  <p>The upgrade from GS3 is done. Check the system policy, the authentication connectors and the print queues.</p>
  <vz:form action="/action/upgrade/UpgradeFromGS3Action"><vz:navButton includeNextButton="true" includePrevButton="false" includeCancelButton="false"/></vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
