<%-- PayflowProGatewayEditAction: one Payflow Pro gateway (creditCardGateway, empty for a new one); posts to
     PayflowProGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.PayflowProEnvironmentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Payflow Pro Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="Payflow Pro Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Payflow Pro Gateway"/>
  <vz:form action="/action/creditcard/PayflowProGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>User</td><td><vz:input name="clientUserName" value="${g.clientUser}"/></td></tr>
      <tr><td>Vendor</td><td><vz:input name="clientVendor" value="${g.clientVendor}"/></td></tr>
      <tr><td>Partner</td><td><vz:input name="partnerKey" value="${g.partner}"/></td></tr>
      <tr><td>Password</td><td><vz:input name="clientPassword" type="password" value="${g.clientPassword}"/></td></tr>
      <tr><td>Timeout (seconds)</td><td><vz:input name="timeOutSeconds" value="${g.timeOutSeconds}"/></td></tr>
      <tr><td>Invoice merchant name</td><td><vz:input name="invoiceMerchantName" value="${g.invoiceMerchantName}"/></td></tr>
      <tr><td>Invoice merchant description</td><td><vz:input name="invoiceMerchantDescription" value="${g.invoiceMerchantDescription}"/></td></tr>
      <tr><td>Transaction comment</td><td><vz:input name="transactionComment1" value="${g.transactionComment1}"/></td></tr>
      <tr><td>Purchase order number</td><td><vz:input name="purchaseOrderNumber" value="${g.purchaseOrderNumber}"/></td></tr>
      <tr><td>Environment</td><td><vz:select name="environmentKey" selectedValue="${g.environment.key}">
        <c:forEach var="t" items="${PayflowProEnvironmentType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
