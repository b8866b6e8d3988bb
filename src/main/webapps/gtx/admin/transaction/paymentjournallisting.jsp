<%-- Payment journal from PaymentJournalListingAction: payments through external payment systems and
     devices, filtered by account, purse, card, external reference, status and dates. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Payment Journal" usesjQuery="true"/>
<body>
<vz:header pageName="Payment Journal"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Payment Journal"/>
  <vz:form action="/action/transaction/PaymentJournalListingAction">
    <table class="formLayout">
      <tr><td>Login name</td><td><vz:input name="accountId" value="${param.accountId}"/></td>
        <td>Purse</td><td><vz:select name="purseKey" selectedValue="${param.purseKey}"><vz:option value="-1" text="All"/>
          <c:forEach var="purse" items="${purses}"><vz:option value="${purse.key}" text="${purse.purseName}"/></c:forEach></vz:select></td></tr>
      <tr><td>Card number</td><td><vz:input name="cardNo" value="${param.cardNo}"/></td>
        <td>External reference</td><td><vz:input name="extTranNo" value="${param.extTranNo}"/></td></tr>
      <tr><td>Status</td><td><vz:select name="transactionStatus" selectedValue="${param.transactionStatus}"><vz:option value="" text="All"/>
          <c:forEach var="status" items="${transactionStatusTypes}"><vz:option value="${status.code}" text="${status.description}"/></c:forEach></vz:select></td>
        <td>From / to (MM/DD/YYYY)</td><td><vz:input name="startDate" value="${startDate}" size="10"/> <vz:input name="endDate" value="${endDate}" size="10"/></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Date</th><th>Account</th><th>Purse</th><th>User id</th><th>Card</th><th>External reference</th><th>Amount</th><th>Status</th><th>Transaction</th></tr>
    <c:forEach var="entry" items="${paymentJournalEntries}">
    <tr><td>${entry.tranDate}</td><td>${entry.accountKey}</td><td>${entry.purseKey}</td><td><c:out value="${entry.userId}"/></td>
      <td><c:out value="${entry.cardNo}"/></td><td><c:out value="${entry.extTranRefNo}"/></td><td>${entry.amount}</td>
      <td><c:out value="${entry.transactionStatusType.description}"/></td>
      <td><c:if test="${entry.tranKey > 0}"><a href="/action/transaction/TranInquiryAction?tranKey=${entry.tranKey}">${entry.tranKey}</a></c:if></td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
