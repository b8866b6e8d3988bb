<%-- Cashier oversight from CashierOversightAction: every user with cashier permission, what each holds in
     the drawer per purse, and a link to each cashier's journal. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Cashier Oversight" usesjQuery="true"/>
<body>
<vz:header pageName="Cashier Oversight"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Cashier Oversight"/>
  <table class="tableDataListing">
    <tr><th>Cashier</th><th>Name</th><th>In the drawer</th></tr>
    <c:forEach var="cashier" items="${cashiers}">
    <tr><td><a href="/action/transaction/CashierJournalListingAction?accountKey=${cashier.key}"><c:out value="${cashier.accountID}"/></a></td>
      <td><c:out value="${cashier.fullName}"/></td>
      <td><c:forEach var="balance" items="${cashierBalances}"><c:if test="${balance.accountKey == cashier.key}">
        <c:out value="${purseKeyToPurseMap[balance.purseKey].purseName}"/>: ${balance.balance}<br></c:if></c:forEach></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/transaction/CashierJournalListingAction?accountKey=-1">Journal of all cashiers</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
