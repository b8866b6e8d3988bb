<%-- WebView.journalEntryView. No action forwards here and none hands it data, so the page is the bare frame. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Journal Entry" usesjQuery="true"/>
<body>
<vz:header pageName="Journal Entry"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Journal Entry"/>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
