<%-- The Control Center help index: every help topic the admin may read. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Help" usesjQuery="true"/>
<body>
<vz:navMenu menuStructureKey="adminHelpMenu"/>
<div id="pageContent">
  <h1>Help</h1>
  <vz:helpTOC menuStructureKey="adminHelpMenu"/>
</div>
</body>
</html>
