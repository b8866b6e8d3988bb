<%-- HeartlandEditAction: one Heartland connector (heartland, new when its key is -1); posts to
     HeartlandSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Heartland Connector" usesjQuery="true"/>
<body>
<vz:header pageName="Heartland Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Heartland Connector"/>
  <c:set var="x" value="${heartland}"/>
  <vz:form action="/action/connector/HeartlandSaveAction">
    <input type="hidden" name="heartlandKey" value="${not empty x ? x.key : param.heartlandKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${x.server}"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="${x.port}"/></td></tr>
      <tr><td>TLS</td><td><input type="checkbox" name="tls" value="on" <c:if test="${x.TLS}">checked</c:if>/></td></tr>
      <tr><td>Time-out (seconds)</td><td><vz:input name="timeout" value="${x.timeout}"/></td></tr>
      <tr><td>Customer number</td><td><vz:input name="customerNo" value="${x.customerNo}"/></td></tr>
      <tr><td>Terminal ID</td><td><vz:input name="terminalId" value="${x.terminalID}"/></td></tr>
      <tr><td>Bill type</td><td><vz:input name="billType" value="${x.billType}"/></td></tr>
      <tr><td>Allow offline transactions</td><td><input type="checkbox" name="allowOffline" value="on" <c:if test="${x.allowOfflineTrans}">checked</c:if>/></td></tr>
      <tr><td>Card present override</td><td><vz:input name="cardPresentOverride" value="${x.cardPresentOverride}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
