<%-- The print servers from LoadBalanceListAction; each leads to its load balancing page (LoadBalanceEditAction). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Load Balancing" usesjQuery="true"/>
<body>
<vz:header pageName="Load Balancing"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Load Balancing"/>
  <table class="tableDataListing">
    <tr><th>Print server</th></tr>
    <c:forEach var="s" items="${printServerList}">
    <tr><td><a href="/action/LoadBalanceEditAction?printServerKey=${s.key}"><c:out value="${s.printServerName}"/></a></td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
