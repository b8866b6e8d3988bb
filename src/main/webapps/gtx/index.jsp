<%-- The welcome page: every visit starts at the initial action, which picks the first view. --%>
<%@ page import="com.valvizo.dispatch.action.Action, com.valvizo.dispatch.action.InitialAction" %>
<% response.sendRedirect(Action.getActionURI(InitialAction.class)); %>
