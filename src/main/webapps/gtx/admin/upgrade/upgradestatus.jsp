<%-- UpgradeStatusAction: how far the running upgrade has got (upgradeStatus); Next, once it has finished, goes to the end. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Upgrade Status" usesjQuery="true"/>
<body>
<vz:header pageName="Upgrade Status"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Upgrade Status"/>
  <p><c:choose><c:when test="${upgradeStatus.failed}">The upgrade failed: <c:out value="${upgradeStatus.exception}"/></c:when>
    <c:when test="${upgradeStatus.finished}">The upgrade has finished.</c:when><c:otherwise>The upgrade is running.</c:otherwise></c:choose></p>
  <table class="tableDataListing">
    <tr><th>Part</th><th>Entries</th><th>Done</th></tr>
    <c:forEach var="part" items="${upgradeStatus.orderedUpgradeParts}"><tr><td><c:out value="${part.partType.name}"/></td><td>${part.partCount}</td><td>${part.processedCount}</td></tr></c:forEach>
  </table>
  <ul><c:forEach var="m" items="${upgradeStatus.completionMessages}"><li>${m}</li></c:forEach></ul>
  <c:choose>
    <c:when test="${upgradeStatus.finished}"><vz:form action="/action/upgrade/UpgradeFromGS3Action"><vz:navButton includeNextButton="true" includePrevButton="false" includeCancelButton="false"/></vz:form></c:when>
    <c:otherwise><p><a href="/action/upgrade/UpgradeStatusAction">Refresh</a></p></c:otherwise>
  </c:choose>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
