<%-- PelmeLinGatewayEditAction: one PelmeLin uPay gateway (creditCardGateway, empty for a new one); posts to
     PelmeLinGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="PelmeLin uPay Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="PelmeLin uPay Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="PelmeLin uPay Gateway"/>
  <vz:form action="/action/creditcard/PelmeLinGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>Web service URL</td><td><vz:input name="webServiceUrl" value="${g.webServiceUrl}"/></td></tr>
      <tr><td>Username</td><td><vz:input name="username" value="${g.username}"/></td></tr>
      <tr><td>Password</td><td><vz:input name="password" type="password" value="${g.password}"/></td></tr>
      <tr><td>uPay site URL</td><td><vz:input name="uPaySiteUrl" value="${g.UPaySiteUrl}"/></td></tr>
      <tr><td>uPay site ID</td><td><vz:input name="uPaySiteId" value="${g.UPaySiteId}"/></td></tr>
      <tr><td>Timeout (seconds)</td><td><vz:input name="timeoutSeconds" value="${g.timeoutSeconds}"/></td></tr>
      <tr><td>Success link text</td><td><vz:input name="successLinkText" value="${g.successLinkText}"/></td></tr>
      <tr><td>Error link text</td><td><vz:input name="errorLinkText" value="${g.errorLinkText}"/></td></tr>
      <tr><td>Cancel link text</td><td><vz:input name="cancelLinkText" value="${g.cancelLinkText}"/></td></tr>
      <tr><td>Mail receipt</td><td><input type="checkbox" name="mailReceipt" value="on" <c:if test="${empty g or g.mailReceipt}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
