<%-- MultiplanEditAction: one AVRO connector (multiplan, new when its key is -1); posts to
     MultiplanSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="AVRO Connector" usesjQuery="true"/>
<body>
<vz:header pageName="AVRO Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="AVRO Connector"/>
  <c:set var="x" value="${multiplan}"/>
  <vz:form action="/action/connector/MultiplanSaveAction">
    <input type="hidden" name="multiplanKey" value="${not empty x ? x.key : param.multiplanKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Endpoint</td><td><vz:input name="endpoint" value="${x.endpoint}"/></td></tr>
      <tr><td>Device ID</td><td><vz:input name="deviceID" value="${x.deviceID}"/></td></tr>
      <tr><td>Atrium key</td><td><vz:input name="atriumKey" type="password" value="${x.atriumKey}"/></td></tr>
      <tr><td>PIN or password required</td><td><input type="checkbox" name="pinPassRequired" value="Y" <c:if test="${x.pinRequired}">checked</c:if>/></td></tr>
      <tr><td>Network ID may be used</td><td><input type="checkbox" name="allowToUseNetworkID" value="Y" <c:if test="${x.useNetID}">checked</c:if>/></td></tr>
      <tr><td>Card number may be updated</td><td><input type="checkbox" name="allowToUpdateCardNo" value="Y" <c:if test="${x.updateCardNo}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
