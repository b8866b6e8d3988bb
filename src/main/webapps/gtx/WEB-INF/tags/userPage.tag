<%-- A Web Client page: head, the page header (the action's messages, else the PayPoint's bulletin
     board, and, once signed in, the Logout button and the signed-in user), the client tabs
     (activeTab: 1 Mobile Printers, 2 My Print Jobs, 3 My Account, 4 Cloud Printing, 0 none), then
     the page's own body. --%>
<%@ tag pageEncoding="UTF-8" import="com.valvizo.dispatch.WebDispatchSession, com.valvizo.webtags.HeadTag" %>
<%@ attribute name="title" required="true" %>
<%@ attribute name="activeTab" type="java.lang.Integer" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<% request.setAttribute("token", WebDispatchSession.getFromRequest(request).getLoggedInUserToken()); %>
<html>
<vz:head title="${title}" cssSheet="<%= HeadTag.CSS_SHEET_CLIENT %>" usesjQuery="true"/>
<body>
<vz:userHeader/>
<vz:container type="major"><vz:containerTabsWebClient activeTab="${activeTab == null ? 0 : activeTab}"/><vz:containerBody>
  <vz:contentHeader title="${title}"/>
  <jsp:doBody/>
</vz:containerBody><vz:containerFooter/></vz:container>
</body>
</html>
