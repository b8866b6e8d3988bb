<%-- NewPaymentConnectorAction: one button per connector kind the licence allows
     (paymentConnectorKeyList, with paymentConnectorLogoList); the pressed one opens a new connector. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="New Payment Connector" usesjQuery="true"/>
<body>
<vz:header pageName="New Payment Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="New Payment Connector"/>
  <vz:form action="/action/connector/NewPaymentConnectorAction">
    <table class="tableDataListing">
      <c:forEach var="connectorKey" items="${paymentConnectorKeyList}" varStatus="s">
      <tr><td><img src="${paymentConnectorLogoList[s.index]}" alt=""/></td><td><input type="submit" name="createPayment" value="${connectorKey}"/></td></tr>
      </c:forEach>
      <c:if test="${empty paymentConnectorKeyList}"><tr><td>The license allows no payment connectors.</td></tr></c:if>
    </table>
    <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
