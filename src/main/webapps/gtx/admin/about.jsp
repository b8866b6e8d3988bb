<%-- System status from AboutAction: version, log levels (posted back to AboutAction to change
     them), database connection, log files and connected payment devices. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.system.Version" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="About" usesjQuery="true"/>
<body>
<vz:header pageName="About"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="About"/>
  <p>Version <%= Version.getFullVersion() %><br><%= Version.getCopyright() %></p>

  <h2>Logging</h2>
  <vz:form action="/action/AboutAction">
    <table class="formLayout">
      <tr><td>Log level</td><td><vz:select name="loggingLevel" selectedValue="${loggingLevel}">
        <c:forEach var="level" items="${['ERROR','WARN','INFO','DEBUG','TRACE']}"><vz:option value="${level}" text="${level}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Web server log level</td><td><vz:select name="jettyLogLevel" selectedValue="${jettyLogLevel}">
        <c:forEach var="level" items="${['ERROR','WARN','INFO','DEBUG']}"><vz:option value="${level}" text="${level}"/></c:forEach>
      </vz:select></td></tr>
    </table>
    <vz:button actionKey="update" value="Update"/>
  </vz:form>

  <h2>Database</h2>
  <table class="tableDataListing">
    <c:forEach var="property" items="${databaseProperties}">
    <tr><th><c:out value="${property.key}"/></th><td><c:out value="${property.value}"/></td></tr>
    </c:forEach>
  </table>

  <h2>Log Files</h2>
  <table class="tableDataListing">
    <tr><th>File</th><th>Size</th></tr>
    <c:forEach var="file" items="${logList}">
    <c:url var="viewUri" value="/action/LogViewerAction"><c:param name="logFile" value="${file.absolutePath}"/><c:param name="logFileName" value="${file.name}"/></c:url>
    <tr><td><a href="${viewUri}"><c:out value="${file.name}"/></a></td><td>${file.length()}</td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/LogArchiveAction">Download all log files</a></p>

  <h2>Connected Payment Devices</h2>
  <table class="tableDataListing">
    <tr><th>NetLink</th><th>netZcom</th><th>Obvaren</th><th>C-Pad</th></tr>
    <tr><td>${netlinkDevices.size()}</td><td>${netztouchDevices.size()}</td><td>${obvarenDevices.size()}</td><td>${cpadDevices.size()}</td></tr>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
