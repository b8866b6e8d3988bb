<%-- DevToolsAction, tool sampleActionCode: what the action behind the sample page does. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Sample Page Action" usesjQuery="true"/>
<body>
<vz:header pageName="Sample Page Action"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Sample Page Action"/>
  <p>The sample page posts to DevToolsAction with tool=samplePage; the action picks the view by the tool
    parameter and hands the posted values to it unchanged, so the view reads them from the request.</p>
  <p><a href="/action/DevToolsAction">Back to the developer tools</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
