<%-- Cashier journal from CashierJournalListingAction: one cashier's (or, with accountKey -1, every
     cashier's) new users, deposits, withdrawals and drawer closings between two dates; a cashier viewing
     their own journal can close the drawer (CashierCloseDrawerAction). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Cashier Journal" usesjQuery="true"/>
<body>
<vz:header pageName="Cashier Journal"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Cashier Journal"/>
  <vz:form action="/action/transaction/CashierJournalListingAction">
    <vz:input type="hidden" name="accountKey" value="${accountKey}"/>
    From <vz:input name="startDate" value="${startDate}" size="10"/> to <vz:input name="endDate" value="${endDate}" size="10"/> (MM/DD/YYYY)
    <vz:button actionKey="find" value="Find"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Date</th><th>Cashier</th><th>Event</th><th>Account</th><th>Deposit</th><th>Closed out</th><th>Payment</th><th>Transaction</th></tr>
    <c:forEach var="entry" items="${cashierJournalEntries}">
    <tr><td>${entry.eventDate}</td><td><c:out value="${cashierAccountIds[entry.accountKey]}"/></td><td><c:out value="${entry.eventType.name}"/></td>
      <td><c:out value="${entry.targetAccountId}"/></td><td>${entry.depositAmount}</td><td>${entry.closeoutAmount}</td>
      <td><c:out value="${entry.cashierPaymentType.name}"/></td>
      <td><c:if test="${entry.tranKey > 0}"><a href="/action/transaction/TranInquiryAction?tranKey=${entry.tranKey}">${entry.tranKey}</a></c:if></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowCloseDrawer}">
  <vz:form action="/action/transaction/CashierCloseDrawerAction"><vz:button actionKey="closeDrawer" value="Close Drawer"/></vz:form>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
