<%-- WebView.adminUsersView. No action forwards here and none hands it data, so the page is the bare frame. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Admin Users" usesjQuery="true"/>
<body>
<vz:header pageName="Admin Users"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Admin Users"/>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
