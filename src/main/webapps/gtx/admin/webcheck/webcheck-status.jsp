<%-- WebCheckAction: how the download of the update is going (downloadStatus). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Web Update" usesjQuery="true"/>
<body>
<vz:header pageName="Web Update"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Web Update"/>
  <p>Version <c:out value="${downloadStatus.updateInfo.targetVersion}"/>: ${downloadStatus.downloadedBytes} of ${downloadStatus.actualBytes} bytes (${downloadStatus.downloadPercentage}%)
    <c:choose><c:when test="${downloadStatus.hasError}">failed: <c:out value="${downloadStatus.errorMessage}"/></c:when>
      <c:when test="${downloadStatus.complete}">done, saved as <c:out value="${downloadStatus.localFile}"/></c:when>
      <c:otherwise>downloading.</c:otherwise></c:choose></p>
  <p><a href="/action/webcheck/WebCheckAction">Refresh</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
