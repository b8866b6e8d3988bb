<%-- CashNetGatewayEditAction: one CashNet gateway (creditCardGateway, empty for a new one); posts to
     CashNetGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="CashNet Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="CashNet Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="CashNet Gateway"/>
  <vz:form action="/action/creditcard/CashNetGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>Site URL</td><td><vz:input name="cashNetSiteUrl" value="${g.siteUrl}"/></td></tr>
      <tr><td>Merchant ID</td><td><vz:input name="merchantId" value="${g.merchantID}"/></td></tr>
      <tr><td>Customer code</td><td><vz:input name="custCode" value="${g.custCode}"/></td></tr>
      <tr><td>Item code</td><td><vz:input name="itemCode" value="${g.itemCode}"/></td></tr>
      <tr><td>Retries allowed</td><td><vz:input name="retriesAllowed" value="${g.retriesAllowed}"/></td></tr>
      <tr><td>Merchant digest parameter</td><td><vz:input name="MerchReqDigestParam" value="${g.merchantReqDigestParam}"/></td></tr>
      <tr><td>Merchant auth key</td><td><vz:input name="MerchReqAuthKey" type="password" value="${g.merchantReqAuthKey}"/></td></tr>
      <tr><td>Response reference type</td><td><vz:input name="TranResponseDigestRefType" value="${g.tranResponseDigestRefType}"/></td></tr>
      <tr><td>Response secret hash key</td><td><vz:input name="TranResponseEncyptionKey" type="password" value="${g.tranResponseEncryptionKey}"/></td></tr>
      <tr><td>Transaction key reference type</td><td><vz:input name="TranKeyRefType" value="${g.tranKeyRefType}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
