<%-- PayPalProGatewayEditAction: one PayPal Pro gateway (creditCardGateway, empty for a new one); posts to
     PayPalProGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.PayPalEnvironmentType, com.valvizo.types.PayPalAuthenticationType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="PayPal Pro Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="PayPal Pro Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="PayPal Pro Gateway"/>
  <vz:form action="/action/creditcard/PayPalProGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>API username</td><td><vz:input name="apiUsername" value="${g.apiUsername}"/></td></tr>
      <tr><td>API password</td><td><vz:input name="apiPassword" type="password" value="${g.apiPassword}"/></td></tr>
      <tr><td>Authentication</td><td><vz:select name="authenticationTypeKey" selectedValue="${g.authenticationType.key}">
        <c:forEach var="t" items="${PayPalAuthenticationType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>API signature</td><td><vz:input name="apiSignature" type="password" value="${g.apiSignature}"/></td></tr>
      <tr><td>Certificate file</td><td><vz:input name="certificateFile" value="${g.certificateFile}"/></td></tr>
      <tr><td>Private key password</td><td><vz:input name="privateKeyPassword" type="password" value="${g.privateKeyPassword}"/></td></tr>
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
