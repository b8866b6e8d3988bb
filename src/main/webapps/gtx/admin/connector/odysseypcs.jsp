<%-- CBORDOdysseyPCSEditAction: one CBORD Odyssey PCS connector (cbord, new when its key is -1); posts to
     CBORDOdysseyPCSSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="CBORD Odyssey PCS Connector" usesjQuery="true"/>
<body>
<vz:header pageName="CBORD Odyssey PCS Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="CBORD Odyssey PCS Connector"/>
  <c:set var="x" value="${cbord}"/>
  <vz:form action="/action/connector/CBORDOdysseyPCSSaveAction">
    <input type="hidden" name="cbordKey" value="${not empty x ? x.key : param.cbordKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${x.server}"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="${x.port}"/></td></tr>
      <tr><td>Terminal number</td><td><vz:input name="terminalNo" value="${x.terminalNo}"/></td></tr>
      <tr><td>Time-out (seconds)</td><td><vz:input name="timeout" value="${x.timeout}"/></td></tr>
      <tr><td>Operator number</td><td><vz:input name="operatorNo" value="${x.operatorNo}"/></td></tr>
      <tr><td>Tender number</td><td><vz:input name="tenderNo" value="${x.tenderNo}"/></td></tr>
      <tr><td>Card present override</td><td><vz:input name="cardPresentOverride" value="${x.cardPresentOverride}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
