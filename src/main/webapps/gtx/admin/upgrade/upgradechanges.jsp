<%-- UpgradeChangesAction: what the upgrade will write (upgradeContext); Next starts it. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Upgrade Changes" usesjQuery="true"/>
<body>
<vz:header pageName="Upgrade Changes"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Upgrade Changes"/>
  <table class="tableDataListing">
    <tr><th>Part</th><th>Entries</th><th>Done</th></tr>
    <c:forEach var="part" items="${upgradeContext.upgradeStatus.orderedUpgradeParts}"><tr><td><c:out value="${part.partType.name}"/></td><td>${part.partCount}</td><td>${part.processedCount}</td></tr></c:forEach>
  </table>
  <vz:form action="/action/upgrade/UpgradeFromGS3Action">
    <vz:navButton includeNextButton="true" includePrevButton="true" includeCancelButton="true"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
