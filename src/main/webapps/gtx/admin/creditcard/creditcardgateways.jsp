<%-- CreditCardGatewayListAction: every credit-card gateway (gatewayList), each leading to its edit
     action, and the port 80 listener setting (port80Listener) for gateways that post back. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Bank Card Gateways" usesjQuery="true"/>
<body>
<vz:header pageName="Bank Card Gateways"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Bank Card Gateways"/>
  <table class="tableDataListing">
    <tr><th>Gateway</th><th>Type</th><th>Active</th></tr>
    <c:forEach var="gateway" items="${gatewayList}">
    <tr><td><a href="/action/creditcard/CreditCardGatewayEditAction?creditCardGatewayTypeKey=${gateway.gatewayType.key}&amp;creditCardGatewayKey=${gateway.key}"><c:out value="${gateway.accountID}"/></a></td>
      <td><c:out value="${gateway.gatewayType.longName}"/></td><td>${gateway.active ? 'Yes' : 'No'}</td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/creditcard/NewCreditCardGatewayAction">Add a gateway</a> | <a href="/action/creditcard/CreditCardTranSearchAction">Search bank card transactions</a></p>
  <vz:form action="/action/creditcard/CreditCardGatewayAlternatePortAction">
    <label><input type="checkbox" name="port80Listener" value="Y" <c:if test="${port80Listener}">checked</c:if>/>Listen on port 80 for gateway post-backs</label>
    <vz:button actionKey="update" value="Update"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
