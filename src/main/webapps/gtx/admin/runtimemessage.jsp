<%-- RuntimeMessageAction's notice about nodes on an outdated Java runtime, then on to the home page. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Runtime Notice" usesjQuery="true"/>
<body>
<vz:header pageName="Runtime Notice"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Runtime Notice"/>
  ${runtimeMessage}
  <p><a href="/action/AdminHomeAction">Continue to the Control Center</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
