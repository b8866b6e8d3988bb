<%-- UpgradeManager, first step of the GS3 upgrade: what the upgrade does; Next, Prev and Cancel post to UpgradeFromGS3Action. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Upgrade From GS3" usesjQuery="true"/>
<body>
<vz:header pageName="Upgrade From GS3"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Upgrade From GS3"/>
  <p>The upgrade reads the settings, classes, users and print data of a GS3 database and writes them into this
    installation. The GS3 database is only read. Next asks where the GS3 database is.</p>
  <vz:form action="/action/upgrade/UpgradeFromGS3Action">
    <vz:navButton includeNextButton="true" includePrevButton="true" includeCancelButton="true"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
