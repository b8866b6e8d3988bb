<%-- A Web Client page: head, the client tabs (activeTab: 1 Mobile Printers, 2 My Print Jobs,
     3 My Account, 4 Cloud Printing, 0 none), the signed-in account with a logout link, the
     action's messages, then the page's own body. --%>
<%@ tag pageEncoding="UTF-8" import="com.valvizo.dispatch.WebDispatchSession, com.valvizo.webtags.HeadTag" %>
<%@ attribute name="title" required="true" %>
<%@ attribute name="activeTab" type="java.lang.Integer" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<% request.setAttribute("token", WebDispatchSession.getFromRequest(request).getLoggedInUserToken()); %>
<html>
<vz:head title="${title}" cssSheet="<%= HeadTag.CSS_SHEET_CLIENT %>"/>
<body>
<vz:container type="major"><vz:containerTabsWebClient activeTab="${activeTab == null ? 0 : activeTab}"/><vz:containerBody>
  <vz:contentHeader title="${title}"/>
  <c:if test="${token != null}"><p>Signed in as <c:out value="${token.valviZoUser.accountID}"/> |
    <a href="/action/user/UserLogoutAction">Logout</a></p></c:if>
  <vz:messageArea/>
  <jsp:doBody/>
</vz:containerBody><vz:containerFooter/></vz:container>
</body>
</html>
