<%-- The DNS entries (host names for addresses) from DNSListAction; each leads to DNSEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="DNS" usesjQuery="true"/>
<body>
<vz:header pageName="DNS"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="DNS"/>
  <table class="tableDataListing">
    <tr><th>Name</th><th>IP address</th></tr>
    <c:forEach var="d" items="${dnsList}">
    <tr><td><a href="/action/DNSEditAction?dnsKey=${d.key}"><c:out value="${d.name}"/></a></td><td><c:out value="${d.ip}"/></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/DNSEditAction?dnsKey=-1">Add DNS Entry</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
