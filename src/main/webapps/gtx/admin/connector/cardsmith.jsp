<%-- CardSmithEditAction: one CardSmith connector (cardSmith, new when its key is -1); posts to
     CardSmithSaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.CardSmithEnvironmentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="CardSmith Connector" usesjQuery="true"/>
<body>
<vz:header pageName="CardSmith Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="CardSmith Connector"/>
  <c:set var="x" value="${cardSmith}"/>
  <vz:form action="/action/connector/CardSmithSaveAction">
    <input type="hidden" name="cardSmithKey" value="${not empty x ? x.key : param.cardSmithKey}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${x.accountID}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNo" value="${x.refNo}"/></td></tr>
      <tr><td>Environment</td><td><vz:select name="environmentType" selectedValue="${x.environment.key}">
        <c:forEach var="t" items="${CardSmithEnvironmentType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Card acceptor ID</td><td><vz:input name="cardAcceptorID" value="${x.cardAcceptorID}"/></td></tr>
      <tr><td>Card acceptor terminal ID</td><td><vz:input name="cardAcceptorTerminalID" value="${x.cardAcceptorTerminalID}"/></td></tr>
      <tr><td>Merchant category code</td><td><vz:input name="merchantCategoryCode" value="${x.merchantCategoryCode}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and x.key != -1}"/>
  </vz:form>
  <p><a href="/action/connector/PaymentConnectorListAction">Back to the payment connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
