<%-- One PayPoint from PayPointEditAction, posted to PayPointSaveAction: prompts, self service, balance
     display, the purses it accepts with their add-value settings, payment overrides per device, and its ACL. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.AddValueType, com.valvizo.types.TranServerType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="addValueTypes" value="<%= AddValueType.asList() %>"/>
<html>
<vz:head title="PayPoint" usesjQuery="true"/>
<body>
<vz:header pageName="PayPoint"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="payPointForm" action="/action/paypoint/PayPointSaveAction">
  <vz:contentHeader title="PayPoint" includeSave="${allowSave}" includeDelete="${allowDelete && payPoint.persistent}"/>
  <vz:input type="hidden" name="payPointKey" value="${payPoint.persistent ? payPoint.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${payPoint.name}"/></td></tr>
    <tr><td>Login ID prompt</td><td><vz:input name="loginIdPrompt" value="${payPoint.logonIdPrompt}"/> suffix <vz:input name="loginIdSuffix" value="${payPoint.logonIdSuffix}"/></td></tr>
    <tr><td>PIN prompt</td><td><vz:input name="pinPrompt" value="${payPoint.pinPrompt}"/></td></tr>
    <tr><td>Options</td><td>
      <label><input type="checkbox" name="allowEmailChange" value="Y" ${payPoint.allowEmailChange ? 'checked' : ''}> e-mail change</label>
      <label><input type="checkbox" name="allowPinChange" value="Y" ${payPoint.allowPasswordChange ? 'checked' : ''}> PIN change</label>
      <label><input type="checkbox" name="cardPintRequired" value="Y" ${payPoint.cardPinRequired ? 'checked' : ''}> card PIN required</label>
      <label><input type="checkbox" name="allowDepartmentPayment" value="Y" ${payPoint.departmentCode ? 'checked' : ''}> department payment</label>
      <label><input type="checkbox" name="autoFillUserName" value="Y" ${payPoint.autoFillUserName ? 'checked' : ''}> fill in user name</label>
      <label><input type="checkbox" name="webClientRequired" value="true" ${payPoint.requireClient ? 'checked' : ''}> Web Client required</label></td></tr>
    <tr><td>Self service</td><td><label><input type="checkbox" name="allowSelfServe" value="Y" ${payPoint.allowSelfServe ? 'checked' : ''}> allowed</label>
      <label><input type="checkbox" name="hideAccountID" value="Y" ${payPoint.hideAccountID ? 'checked' : ''}> hide account ID</label>
      class <vz:select name="selfServeUserClassKey" selectedValue="${payPoint.selfServeUserClassKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="cls" items="${userClassKeyToClassMap}"><vz:option value="${cls.key}" text="${cls.value.className}"/></c:forEach></vz:select></td></tr>
    <tr><td>Units display</td><td><vz:input name="unitConversion" value="${payPoint.unitConversion}"/></td></tr>
    <tr><td>Balance</td><td>label <vz:input name="userFundName" value="${payPoint.balanceLabel}"/> prefix <vz:input name="userFundPrefix" value="${payPoint.balancePrefix}" size="4"/>
      suffix <vz:input name="userFundSuffix" value="${payPoint.balanceSuffix}" size="4"/></td></tr>
    <tr><td>Partial payment message</td><td><vz:input name="partialPaymentMessage" value="${payPoint.partialPaymentMessage}"/></td></tr>
    <tr><td>Insufficient funds message</td><td><vz:input name="insufficientFundsMessage" value="${payPoint.insufficientFundsMessage}"/></td></tr>
  </table>
  <h2>Purses</h2>
  <table class="tableDataListing">
    <tr><th>Accept</th><th>Class</th><th>Purse</th><th>Card system</th><th>Add value</th><th>Instructions</th><th>Partial pay code</th><th>Sort</th><th>Gateway account</th></tr>
    <c:forEach var="p" items="${allPurseList}">
    <c:set var="pp" value="${null}"/><c:forEach var="a" items="${allowedPurseList}"><c:if test="${a.purseKey == p.key}"><c:set var="pp" value="${a}"/></c:if></c:forEach>
    <tr><td><input type="checkbox" name="allowedPurseKey" value="${p.key}" ${empty pp ? '' : 'checked'}>
        <c:if test="${not empty pp}"><input type="hidden" name="previously_allowed_purse" value="${p.key}"></c:if>
        <input type="hidden" name="purseKey" value="${p.key}"></td>
      <td><c:out value="${userClassKeyToClassMap[p.classKey].className}"/></td><td><c:out value="${p.purseName}"/></td>
      <td><select name="tranServerTypeAndKey"><option value="">(none)</option><c:forEach var="ts" items="${allTranServerList}"><c:set var="tsType" value="${TranServerType.find(ts)}"/>
        <option value="${tsType.key}:${ts.key}" ${pp.tranServerType.key == tsType.key && pp.tranServerKey == ts.key ? 'selected' : ''}><c:out value="${tsType.desc}: ${ts.accountID}"/></option></c:forEach></select></td>
      <td><select name="addValueOption"><c:forEach var="o" items="${addValueTypes}"><option value="${o.key}" ${pp.addValueOption.key == o.key ? 'selected' : ''}><c:out value="${o.desc}"/></option></c:forEach></select></td>
      <td><input name="addValueInstructions" value="<c:out value='${pp.addValueInstructions}'/>"></td>
      <td><input name="partialPaymentOption" value="<c:out value='${pp.partialPayCode}'/>" size="6"></td>
      <td><input name="sortOrder" value="${pp.sortOrder}" size="3"></td>
      <td><input name="ccGatewayAcctNo" value="<c:out value='${pp.ccGatewayAcctId}'/>" size="6"></td></tr>
    </c:forEach>
  </table>
  <c:if test="${not empty paymentOverrideContainer.pointOfSaleAccountList}">
  <h2>Payment overrides</h2>
  <table class="tableDataListing">
    <tr><th>Purse</th><th>Device</th><th>Override 1</th><th>Override 2</th><th>Override 3</th></tr>
    <c:forEach var="pp" items="${allowedPurseList}"><c:forEach var="acct" items="${paymentOverrideContainer.pointOfSaleAccountList}">
    <c:set var="po" value="${paymentOverrideContainer.getPaymentOverride(payPoint.key, pp.purseKey, acct.key)}"/><c:set var="id" value="poData:${pp.purseKey}:${acct.key}"/>
    <tr><td>${pp.purseKey}<input type="hidden" name="poData" value="${id}"></td><td><c:out value="${acct.accountID}"/></td>
      <td><input name="${id}:1" value="<c:out value='${po.override1}'/>"></td><td><input name="${id}:2" value="<c:out value='${po.override2}'/>"></td>
      <td><input name="${id}:3" value="<c:out value='${po.override3}'/>"></td></tr>
    </c:forEach></c:forEach>
  </table>
  </c:if>
  <c:if test="${allowGrant}">
  <h2>Administrators</h2>
  <label><input type="radio" name="permission" value="grantall" ${empty allowedList ? 'checked' : ''}> Every admin class with PayPoint access</label><br>
  <label><input type="radio" name="permission" value="denyall" ${empty allowedList ? '' : 'checked'}> Only these classes:</label>
  <c:forEach var="cls" items="${writeUsers}"><label><input type="checkbox" name="aclclasskey" value="${cls.key}" ${allowedList.contains(cls.key) ? 'checked' : ''}> <c:out value="${cls.className}"/></label> </c:forEach>
  <c:forEach var="cls" items="${readUsers}"><label><input type="checkbox" name="aclclasskey" value="${cls.key}" ${allowedList.contains(cls.key) ? 'checked' : ''}> <c:out value="${cls.className}"/></label> </c:forEach>
  </c:if>
  <p><vz:button actionKey="reset_demo_data_action" value="Reset Demo Data"/></p>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
