<%-- CBORDCSXMLEditAction: one CBORD CS Gold XML connector (cbord, new when its key is -1); posts to
     CBORDCSXMLSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="CBORD CS Gold XML Connector" usesjQuery="true"/>
<body>
<vz:header pageName="CBORD CS Gold XML Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="CBORD CS Gold XML Connector"/>
  <c:set var="x" value="${cbord}"/>
  <vz:form action="/action/connector/CBORDCSXMLSaveAction">
    <input type="hidden" name="CSXMLKey" value="${not empty x ? x.key : param.CSXMLKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${x.server}"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="${x.port}"/></td></tr>
      <tr><td>TLS</td><td><input type="checkbox" name="tls" value="on" <c:if test="${x.TLS}">checked</c:if>/></td></tr>
      <tr><td>Time-out (seconds)</td><td><vz:input name="timeout" value="${x.timeout}"/></td></tr>
      <tr><td>Vendor name</td><td><vz:input name="vendorName" value="${x.vendorName}"/></td></tr>
      <tr><td>ID may be used as account number</td><td><input type="checkbox" name="allowIdAsAccountNo" value="on" <c:if test="${x.allowIdAsAccountNo}">checked</c:if>/></td></tr>
      <tr><td>Operator number</td><td><vz:input name="operatorNo" value="${x.operatorNo}"/></td></tr>
      <tr><td>Tender name</td><td><vz:input name="tenderName" value="${x.tenderName}"/></td></tr>
      <tr><td>Location</td><td><vz:input name="location" value="${x.location}"/></td></tr>
      <tr><td>Plan code</td><td><vz:input name="planCode" value="${x.planCode}"/></td></tr>
      <tr><td>Code map</td><td><vz:input name="codeMap" value="${x.codeMap}"/></td></tr>
      <tr><td>Secondary tender name</td><td><vz:input name="secondaryTenderName" value="${x.secondaryTenderName}"/></td></tr>
      <tr><td>Secondary location</td><td><vz:input name="secondaryLocation" value="${x.secondaryLocation}"/></td></tr>
      <tr><td>Secondary plan code</td><td><vz:input name="secondaryPlanCode" value="${x.secondaryPlanCode}"/></td></tr>
      <tr><td>Secondary code map</td><td><vz:input name="secondaryCodeMap" value="${x.secondaryCodeMap}"/></td></tr>
      <tr><td>Allow offline transactions</td><td><input type="checkbox" name="allowOffline" value="on" <c:if test="${x.allowOfflineTrans}">checked</c:if>/></td></tr>
      <tr><td>Offline transaction limit</td><td><vz:input name="offlineTransLimit" value="${x.offlineTransLimit}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p>Pending offline transactions: ${pendingOfflineTransCt} (${pendingOfflineTransAmount})
    <c:if test="${pendingOfflineTransCt > 0}"><a href="/action/connector/CBORDCSXMLEditAction?CSXMLKey=${x.key}&amp;cancelOfflineTransactons=Y">Cancel them</a></c:if></p>
  <vz:form action="/action/connector/CBORDCSXMLTestAction">
    <input type="hidden" name="CSXMLKey" value="${x.key}"/>
    Test: account <vz:input name="acctno" value=""/> amount <vz:input name="amount" value=""/>
    <vz:select name="action" selectedValue="balanceInquiryTest"><vz:option value="balanceInquiryTest" text="Balance"/><vz:option value="chargeTest" text="Debit"/></vz:select>
    <vz:button actionKey="test" value="Test"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
