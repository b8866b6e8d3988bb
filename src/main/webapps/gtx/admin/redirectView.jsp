<%-- Sends the browser on to the returnUri that RedirectViewAction hands over. --%>
<% response.sendRedirect((String) request.getAttribute("returnUri")); %>
