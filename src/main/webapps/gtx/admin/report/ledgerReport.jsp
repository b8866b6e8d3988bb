<%-- Ledger report form (LedgerReportAction): date range and the ledger filters; runs the report as a download. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Ledger Report"/>
<body>
<vz:header pageName="Ledger Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Ledger Report"/>
  <vz:form action="/action/report/LedgerReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Account</td><td><vz:input name="account" value="${account}"/> <vz:button actionKey="acctSearchActionKey" value="Search"/></td></tr>
      <tr><td>Purses</td><td><vz:select name="purseKey" selectedValue="${purseKey}"><vz:option value="all" text="All"/>
        <c:forEach var="purse" items="${allPurses}"><vz:option value="${purse.key}" text="${purse.purseName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>User class</td><td><vz:select name="classKey" selectedValue="${classKey}"><vz:option value="all" text="All"/>
        <c:forEach var="userClass" items="${allClasses}"><vz:option value="${userClass.key}" text="${userClass.className}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Point of sale</td><td><vz:select name="pointOfSale" selectedValue="${pointOfSale}"><vz:option value="all" text="All"/>
        <c:forEach var="pos" items="${allPointsOfSale}"><vz:option value="${pos.key}" text="${pos.accountID}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Site</td><td><vz:select name="payPointKey" selectedValue="${payPointKey}"><vz:option value="all" text="All"/>
        <c:forEach var="site" items="${allPayPoints}"><vz:option value="${site.key}" text="${site.name}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Pay reason</td><td><vz:select name="payReasonLedgerKey" selectedValue="${payReasonLedgerKey}"><vz:option value="all" text="All"/><vz:option value="Print" text="Print"/><vz:option value="Copier" text="Copier"/><vz:option value="Deposit" text="Deposit"/><vz:option value="Withdraw" text="Withdraw"/><vz:option value="Fine" text="Fine"/></vz:select></td></tr>
      <tr><td>Station</td><td><vz:select name="payStationLedgerKey" selectedValue="${payStationLedgerKey}"><vz:option value="all" text="All"/><vz:option value="WebClient" text="WebClient"/><vz:option value="PayStation" text="ReleaseStation"/><vz:option value="Cashier" text="Cashier Drawer"/><vz:option value="AdmAdj" text="Admin adjust"/><vz:option value="CreditCard" text="Credit Card transfer"/></vz:select></td></tr>
      <tr><td>Payment source</td><td><vz:select name="paymentSourceLedgerKey" selectedValue="${paymentSourceLedgerKey}"><vz:option value="all" text="All"/><vz:option value="Cash" text="Cash"/><vz:option value="CreditCard" text="CreditCard"/><vz:option value="Account" text="Account"/><vz:option value="AdminAdj" text="Admin Adjustment"/></vz:select></td></tr>
      <tr><td>Copier details</td><td><vz:select name="copierOptionLedgerKey" selectedValue="${copierOptionLedgerKey}"><vz:option value="No" text="No"/><vz:option value="Yes" text="Yes"/></vz:select></td></tr>
      <tr><td>Group by</td><td><vz:select name="groupBy" selectedValue="${param.groupBy}"><vz:option value="" text="None"/><vz:option value="0" text="Account"/><vz:option value="1" text="Transaction Type"/><vz:option value="2" text="Pay Method Type"/></vz:select></td></tr>
      <tr><td>Order by</td><td><vz:select name="orderBy" selectedValue="${param.orderBy}"><vz:option value="" text="None"/><vz:option value="4" text="Transaction Date"/></vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
