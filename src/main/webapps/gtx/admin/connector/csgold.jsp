<%-- CBORDCSGoldEditAction: one CBORD CS Gold ETI connector (csgold, new when its key is -1); posts to
     CBORDCSGoldSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="CBORD CS Gold ETI Connector" usesjQuery="true"/>
<body>
<vz:header pageName="CBORD CS Gold ETI Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="CBORD CS Gold ETI Connector"/>
  <c:set var="x" value="${csgold}"/>
  <vz:form action="/action/connector/CBORDCSGoldSaveAction">
    <input type="hidden" name="csgoldKey" value="${not empty x ? x.key : param.csgoldKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${x.server}"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="${x.port}"/></td></tr>
      <tr><td>Crypto key</td><td><vz:input name="cryptoKey" type="password" value="${x.cryptoKey}"/></td></tr>
      <tr><td>Location number</td><td><vz:input name="locationNo" value="${x.locationNo}"/></td></tr>
      <tr><td>Plan code</td><td><vz:input name="planCode" value="${x.planCode}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
