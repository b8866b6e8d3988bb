<%-- CreditCardTranVerifyAction: one bank card transaction; manual verification (confirm, reject,
     error, then confirm the choice) and look-up at the gateway, when allowed. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Bank Card Transaction" usesjQuery="true"/>
<body>
<vz:header pageName="Bank Card Transaction"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Bank Card Transaction"/>
  <table class="formLayout">
    <tr><td>Number</td><td>${transaction.key}</td></tr>
    <tr><td>Date</td><td>${transaction.tranDate}</td></tr>
    <tr><td>Account</td><td><c:out value="${transaction.accountID}"/></td></tr>
    <tr><td>Paid at</td><td><c:out value="${paySourceName}"/></td></tr>
    <tr><td>Amount</td><td>${transaction.tranAmount} (total ${transaction.totalTranAmount}, gateway fee ${transaction.gatewayFee})</td></tr>
    <tr><td>Card</td><td>${transaction.cardType} <c:out value="${transaction.lastFour}"/></td></tr>
    <tr><td>Status</td><td>${transaction.processStatus.name}</td></tr>
    <tr><td>Gateway reference</td><td><c:out value="${transaction.gatewayReferenceNumber}"/></td></tr>
    <tr><td>Gateway message</td><td><c:out value="${transaction.gatewayMessage}"/></td></tr>
    <tr><td>Approved by</td><td><c:out value="${approvedByAccountID}"/></td></tr>
  </table>
  <vz:form action="/action/creditcard/CreditCardTranVerifyAction">
    <input type="hidden" name="ccTranKey" value="${transaction.key}"/>
    <c:choose>
      <c:when test="${showConfirmation}">
        <input type="hidden" name="manualVerification" value="${manualAction}"/>
        <p>Set the status of this transaction to <c:out value="${manualAction}"/>?</p>
        <vz:button actionKey="confirmVerification" value="Yes"/>
      </c:when>
      <c:otherwise>
        <c:if test="${allowManualVerification}"><vz:button actionKey="manualConfirm" value="Confirm"/> <vz:button actionKey="manualRejected" value="Reject"/> <vz:button actionKey="manualError" value="Error"/></c:if>
        <c:if test="${allowLookup}"><vz:button actionKey="lookupTransaction" value="Look up"/></c:if>
      </c:otherwise>
    </c:choose>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardTranSearchAction">Back to the search</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
