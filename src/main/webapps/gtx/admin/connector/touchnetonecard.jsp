<%-- PelmeLinOneCardEditAction: one PelmeLin OneCard connector (pelmeLinOneCard, new when its key is -1); posts to
     PelmeLinOneCardSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.PelmeLinOneCardTerminalType, com.valvizo.types.PelmeLinOneCardAccountType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="PelmeLin OneCard Connector" usesjQuery="true"/>
<body>
<vz:header pageName="PelmeLin OneCard Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="PelmeLin OneCard Connector"/>
  <c:set var="x" value="${pelmeLinOneCard}"/>
  <vz:form action="/action/connector/PelmeLinOneCardSaveAction">
    <input type="hidden" name="pelmeLinOneCardKey" value="${not empty x ? x.key : param.pelmeLinOneCardKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Web service URL</td><td><vz:input name="webServiceUrl" value="${x.webServiceUrl}"/></td></tr>
      <tr><td>Terminal ID</td><td><vz:input name="terminalID" value="${x.terminalID}"/></td></tr>
      <tr><td>Terminal type</td><td><vz:select name="terminalType" selectedValue="${x.terminalType.code}">
        <c:forEach var="t" items="${PelmeLinOneCardTerminalType.getAllTypes()}"><vz:option value="${t.code}" text="${t.description}"/></c:forEach></vz:select></td></tr>
      <tr><td>Account type</td><td><vz:select name="accountType" selectedValue="${x.accountType.code}">
        <c:forEach var="t" items="${PelmeLinOneCardAccountType.getAllTypes()}"><vz:option value="${t.code}" text="${t.description}"/></c:forEach></vz:select></td></tr>
      <tr><td>Operator ID</td><td><vz:input name="operatorID" value="${x.operatorID}"/></td></tr>
      <tr><td>Operator password</td><td><vz:input name="operatorPassword" type="password" value="${x.operatorPassword}"/></td></tr>
      <tr><td>Purse ID</td><td><vz:input name="purseID" value="${x.purseID}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
