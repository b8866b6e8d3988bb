<%-- PayPalStandardGatewayEditAction: one PayPal Standard gateway (creditCardGateway, empty for a new one); posts to
     PayPalStandardGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.PayPalEnvironmentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="PayPal Standard Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="PayPal Standard Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="PayPal Standard Gateway"/>
  <vz:form action="/action/creditcard/PayPalStandardGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>PayPal e-mail address</td><td><vz:input name="emailAddress" value="${g.emailAddress}"/></td></tr>
      <tr><td>Item name</td><td><vz:input name="itemName" value="${g.itemName}"/></td></tr>
      <tr><td>Currency code</td><td><vz:input name="currencyCode" value="${g.currencyCode}"/></td></tr>
      <tr><td>Certificate ID</td><td><vz:input name="certID" value="${g.certificateId}"/></td></tr>
      <tr><td>PayPal public certificate path</td><td><vz:input name="publicCertPath" value="${g.paypalPublicCertPath}"/></td></tr>
      <tr><td>Environment</td><td><vz:select name="environmentKey" selectedValue="${g.environment.key}">
        <c:forEach var="t" items="${PayPalEnvironmentType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
