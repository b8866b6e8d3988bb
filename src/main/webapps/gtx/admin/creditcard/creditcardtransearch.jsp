<%-- CreditCardTranSearchAction: the search form (account, transaction number, gateway reference,
     start and end) and the transactions found; checked ones go to BatchCreditCardTranVerifyAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Bank Card Transactions" usesjQuery="true"/>
<body>
<vz:header pageName="Bank Card Transactions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Bank Card Transactions"/>
  <vz:form action="/action/creditcard/CreditCardTranSearchAction">
    <table class="formLayout">
      <tr><td>Account</td><td><vz:input name="accountID" value="${accountID}"/> <vz:button actionKey="acctSearchActionKey" value="Find"/></td></tr>
      <tr><td>Transaction number</td><td><vz:input name="tranKey" value="${tranKey}"/></td></tr>
      <tr><td>Gateway reference</td><td><vz:input name="gatewayRefNo" value="${gatewayRefNo}"/></td></tr>
      <tr><td>From</td><td><vz:input name="startDateTime" value="${startDateTime}"/></td></tr>
      <tr><td>To</td><td><vz:input name="endDateTime" value="${endDateTime}"/></td></tr>
    </table>
    <vz:button actionKey="searchActionKey" value="Search"/>
  </vz:form>
  <c:if test="${not empty transactions}">
  <vz:form action="/action/creditcard/BatchCreditCardTranVerifyAction">
    <table class="tableDataListing">
      <tr><th></th><th>Number</th><th>Date</th><th>Account</th><th>Amount</th><th>Status</th><th>Gateway reference</th></tr>
      <c:forEach var="tran" items="${transactions}">
      <tr><td><input type="checkbox" name="ccTranKey" value="${tran.key}"/></td>
        <td><a href="/action/creditcard/CreditCardTranVerifyAction?ccTranKey=${tran.key}">${tran.key}</a></td><td>${tran.tranDate}</td>
        <td><c:out value="${tran.accountID}"/></td><td>${tran.totalTranAmount}</td><td>${tran.processStatus.name}</td><td><c:out value="${tran.gatewayReferenceNumber}"/></td></tr>
      </c:forEach>
    </table>
    <c:if test="${allowManualVerification}"><vz:button actionKey="manualConfirm" value="Confirm"/> <vz:button actionKey="manualRejected" value="Reject"/> <vz:button actionKey="manualError" value="Error"/></c:if>
    <c:if test="${allowLookup}"><vz:button actionKey="confirmVerification" value="Look up"/></c:if>
  </vz:form>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
