<%-- Active users from ActiveUsersAction: the live Control Center and Web Client sessions, and the
     registered Web Clients, each of which can be sent a test notification (TestWebClientPopupAction). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Active Users" usesjQuery="true"/>
<body>
<vz:header pageName="Active Users"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Active Users"/>
  <h2>Sessions</h2>
  <table class="tableDataListing">
    <tr><th>User</th><th>Where</th><th>IP address</th><th>Last activity</th></tr>
    <c:forEach var="session" items="${activeSessions}">
    <tr><td><c:out value="${session.loggedInUserToken.valviZoUser.accountID}"/></td>
      <td>${session.webAdminEntryPoint ? 'Control Center' : (session.clientUserEntryPoint ? 'Web Client' : '')}</td>
      <td><c:out value="${session.lastIPAddress}"/></td><td>${session.lastActivityTime}</td></tr>
    </c:forEach>
  </table>
  <h2>Registered Web Clients</h2>
  <table class="tableDataListing">
    <tr><th>Workstation</th><th>User</th><th>IP address</th><th>Location</th><th></th></tr>
    <c:forEach var="client" items="${registeredClients}">
    <tr><td><c:out value="${client[0]}"/></td><td><c:out value="${client[1]}"/></td><td><c:out value="${client[2]}"/></td><td><c:out value="${client[3]}"/></td>
      <td><vz:form action="/action/TestWebClientPopupAction"><input type="hidden" name="workstation" value="<c:out value='${client[0]}'/>"/>
        <input type="hidden" name="username" value="<c:out value='${client[1]}'/>"/><input type="hidden" name="machineIP" value="<c:out value='${client[2]}'/>"/>
        <input type="hidden" name="locationID" value="<c:out value='${client[3]}'/>"/><vz:button actionKey="test" value="Test"/></vz:form></td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
