<%-- After a sign-in that asked for it, goes on to the page given in the "jump" field. --%>
<% response.sendRedirect(request.getParameter("jump")); %>
