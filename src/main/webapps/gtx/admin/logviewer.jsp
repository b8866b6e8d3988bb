<%-- Log viewer from LogViewerAction: the last lines of one server log file, refreshed every few seconds
     unless paused; the whole file can be downloaded. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:url var="refreshUri" value="/action/LogViewerAction"><c:param name="logFile" value="${logFile}"/><c:param name="logFileName" value="${logFileName}"/>
  <c:param name="lines" value="${displayLines}"/><c:param name="refreshTime" value="${refreshRate}"/><c:param name="paused" value="${paused}"/></c:url>
<html>
<vz:head title="Log Viewer" usesjQuery="true"/>
<c:if test="${!paused}"><meta http-equiv="refresh" content="${refreshRate}; url=${refreshUri}"></c:if>
<body>
<vz:header pageName="Log Viewer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Log Viewer: ${logFileName}"/>
  <vz:form action="/action/LogViewerAction">
    <vz:input type="hidden" name="logFile" value="${logFile}"/><vz:input type="hidden" name="logFileName" value="${logFileName}"/>
    <vz:input type="hidden" name="paused" value="${paused}"/>
    Lines <vz:input name="lines" value="${displayLines}" size="5"/> Refresh every <vz:input name="refreshTime" value="${refreshRate}" size="3"/> seconds
    <vz:button actionKey="update" value="Update"/>
    <c:choose><c:when test="${paused}"><vz:button actionKey="resumeRefresh" value="Resume"/></c:when><c:otherwise><vz:button actionKey="pauseRefresh" value="Pause"/></c:otherwise></c:choose>
    <vz:button actionKey="download" value="Download"/>
  </vz:form>
  <pre><c:if test="${logFileSourceData != null}"><c:out value="${logFileSourceData.getTailLines(displayLines)}"/></c:if></pre>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
