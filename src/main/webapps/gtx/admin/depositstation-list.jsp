<%-- WebView.depositStationsView. No action forwards here and none hands it data, so the page is the bare frame. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Deposit Stations" usesjQuery="true"/>
<body>
<vz:header pageName="Deposit Stations"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Deposit Stations"/>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
