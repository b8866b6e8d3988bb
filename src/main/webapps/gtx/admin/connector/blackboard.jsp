<%-- BlackboardEditAction: one Blackboard connector (blackboard, new when its key is -1); posts to
     BlackboardSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Blackboard Connector" usesjQuery="true"/>
<body>
<vz:header pageName="Blackboard Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Blackboard Connector"/>
  <c:set var="x" value="${blackboard}"/>
  <vz:form action="/action/connector/BlackboardSaveAction">
    <input type="hidden" name="blackboardKey" value="${not empty x ? x.key : param.blackboardKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${x.server}"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="${x.port}"/></td></tr>
      <tr><td>Encryption key</td><td><vz:input name="encryptionKey" type="password" value="${x.encryptionKey}"/></td></tr>
      <tr><td>Vendor number</td><td><vz:input name="vendorNo" value="${x.vendorNo}"/></td></tr>
      <tr><td>Terminal number</td><td><vz:input name="terminalNo" value="${x.terminalNo}"/></td></tr>
      <tr><td>Version number</td><td><vz:input name="versionNo" value="${x.versionNo}"/></td></tr>
      <tr><td>Tender number</td><td><vz:input name="tenderNo" value="${x.tenderNo}"/></td></tr>
      <tr><td>Tender name</td><td><vz:input name="tenderName" value="${x.tenderName}"/></td></tr>
      <tr><td>Secondary tender number</td><td><vz:input name="secondaryTenderNo" value="${x.secondaryTenderNo != -1 ? x.secondaryTenderNo : ''}"/></td></tr>
      <tr><td>Secondary tender name</td><td><vz:input name="secondaryTenderName" value="${x.secondaryTenderName}"/></td></tr>
      <tr><td>Balances in</td><td><label><input type="radio" name="blackboardCurrencyType" value="useCurrency" <c:if test="${not x.unitBased}">checked</c:if>/>currency</label>
        <label><input type="radio" name="blackboardCurrencyType" value="useUnits" <c:if test="${x.unitBased}">checked</c:if>/>units, at</label> <vz:input name="unitConversion" value="${x.unitConversion}"/> per unit</td></tr>
      <tr><td>Currency</td><td><vz:input name="currency" value="${x.currency}"/></td></tr>
      <tr><td>Card present override</td><td><vz:input name="cardPresentOverride" value="${x.cardPresentOverride}"/></td></tr>
      <tr><td>Time-out (milliseconds)</td><td><vz:input name="bbTimeOutValue" value="${x.timeOut}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
