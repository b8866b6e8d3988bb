<%-- Shown by a report action when the report's input fails its validation; the reasons are in the
     page messages. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Invalid Report Input"/>
<body>
<vz:header pageName="Invalid Report Input"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Invalid Report Input"/>
  <p>The report was not run because its input is not valid. Go back, correct the input and run it again.</p>
  <p><a href="javascript:history.back()">Back</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
