<%-- NuVisionEditAction: one NuVision connector (nuVision, new when its key is -1); posts to
     NuVisionSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.NuVisionPacketType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="NuVision Connector" usesjQuery="true"/>
<body>
<vz:header pageName="NuVision Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="NuVision Connector"/>
  <c:set var="x" value="${nuVision}"/>
  <vz:form action="/action/connector/NuVisionSaveAction">
    <input type="hidden" name="nuVisionKey" value="${not empty x ? x.key : param.nuVisionKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${x.server}"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="${x.port}"/></td></tr>
      <tr><td>Device address</td><td><vz:input name="deviceAddress" value="${x.deviceAddress}"/></td></tr>
      <tr><td>Crypto key</td><td><vz:input name="cryptoKey" type="password" value="${x.cryptoKey}"/></td></tr>
      <tr><td>Default transaction type</td><td><vz:select name="defaultTranType" selectedValue="${x.packetType.code}">
        <c:forEach var="t" items="${NuVisionPacketType.getAllTypes()}"><vz:option value="${t.code}" text="${t.description}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
