<%-- The Web Client help index: every help topic the user may read. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Help" cssSheet="client css" usesjQuery="true"/>
<body>
<vz:navMenu menuStructureKey="clientHelpMenu"/>
<div id="pageContent">
  <h1>Help</h1>
  <vz:helpTOC menuStructureKey="clientHelpMenu"/>
</div>
</body>
</html>
