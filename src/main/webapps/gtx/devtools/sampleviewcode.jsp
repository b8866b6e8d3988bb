<%-- DevToolsAction, tool samplePageCode: the source of the sample page. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Sample Page View" usesjQuery="true"/>
<body>
<vz:header pageName="Sample Page View"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Sample Page View"/>
  <pre><c:import var="src" url="/devtools/sampleview.jsp"/><c:out value="${src}"/></pre>
  <p><a href="/action/DevToolsAction">Back to the developer tools</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
