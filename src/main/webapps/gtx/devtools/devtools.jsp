<%-- DevToolsAction: the developer tools (tool=htmlPreview, samplePage, samplePageCode, sampleActionCode). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Developer Tools" usesjQuery="true"/>
<body>
<vz:header pageName="Developer Tools"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Developer Tools"/>
  <ul>
    <li><a href="/action/DevToolsAction?tool=htmlPreview">HTML previewer</a></li>
    <li><a href="/action/DevToolsAction?tool=samplePage">Sample page</a> (<a href="/action/DevToolsAction?tool=samplePageCode">its view</a>, <a href="/action/DevToolsAction?tool=sampleActionCode">its action</a>)</li>
  </ul>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
