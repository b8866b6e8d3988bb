<%-- ConfigureGS3DatabaseAction: the GS3 database answered; what it holds (upgradeContext); Next goes on to the options. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="GS3 Database" usesjQuery="true"/>
<body>
<vz:header pageName="GS3 Database"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="GS3 Database"/>
  <p>Connected to <c:out value="${upgradeContext.upgradeDBInfo.database}"/> on <c:out value="${upgradeContext.upgradeDBInfo.server}"/>.</p>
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
