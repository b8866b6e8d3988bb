<%-- One account, from AccountEditAction: its details (saved or deleted by AccountSaveAction), its classes
     (AccountUpdateMemberAction), its quota purses and their adjustment at the cashier (AccountUpdatePurseAction),
     its transactions, print jobs and sign-ins. Without an accountKey it is the form for a new account. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.CashierPaymentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="account" value="${token.valviZoUser}"/>
<% request.setAttribute("cashierPaymentTypes", CashierPaymentType.getAsList()); %>
<html>
<vz:head title="Account" usesjQuery="true"/>
<body>
<vz:header pageName="Account"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="${account.persistent ? 'Account' : 'New Account'}"/>
  <vz:form action="/action/AccountSaveAction">
    <vz:input type="hidden" name="accountKey" value="${account.key}"/>
    <table class="formLayout">
      <tr><td>Login name</td><td><vz:input name="loginName" value="${account.accountID}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="firstName" value="${account.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="lastName" value="${account.lastName}"/></td></tr>
      <tr><td>Email</td><td><vz:input name="email" value="${account.email}"/></td></tr>
      <tr><td>Card number</td><td><vz:input name="cardNo" value="${account.cardNo}"/></td></tr>
      <tr><td>Reference number</td><td><vz:input name="refNum" value="${account.refNo}"/></td></tr>
      <tr><td>Print/Copy PIN</td><td><vz:input name="copyPin" value="${account.copyPin}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" ${account.active || !account.persistent ? 'checked' : ''}/></td></tr>
      <tr><td>Credit hold</td><td><input type="checkbox" name="creditHold" ${account.creditHold ? 'checked' : ''}/></td></tr>
      <c:if test="${!account.persistent || allowChangePassword}">
      <tr><td>Password</td><td><vz:input type="password" name="password"/></td></tr>
      <tr><td>Password again</td><td><vz:input type="password" name="passwordAgain"/></td></tr>
      </c:if>
      <c:if test="${!account.persistent}">
      <tr><td>Class</td><td><vz:select name="classKey" selectedValue="${param.classKey}"><vz:option value="-1" text="(none)"/>
        <c:forEach var="cls" items="${potentialClassList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach>
      </vz:select></td></tr>
      </c:if>
    </table>
    <c:if test="${allowSave}"><vz:saveButton includeDelete="${allowDelete}"/>
      <c:if test="${!account.persistent}"><vz:button actionKey="saveAndAdd" value="Save and Add"/></c:if></c:if>
  </vz:form>

  <c:if test="${account.persistent}">
  <h2>Classes</h2>
  <table class="tableDataListing">
    <tr><th>Class</th><th></th></tr>
    <c:forEach var="cls" items="${classList}">
    <tr><td><c:out value="${cls.className}"/></td><td><c:if test="${allowClassAssignment}"><vz:form action="/action/AccountUpdateMemberAction">
      <vz:input type="hidden" name="accountKey" value="${account.key}"/><vz:input type="hidden" name="classKey" value="${cls.key}"/>
      <vz:button actionKey="removeMember" value="Remove"/></vz:form></c:if></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowClassAssignment}">
  <vz:form action="/action/AccountUpdateMemberAction">
    <vz:input type="hidden" name="accountKey" value="${account.key}"/>
    <vz:select name="classKey"><c:forEach var="cls" items="${potentialClassList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select>
    <vz:button actionKey="addMember" value="Add to Class"/>
  </vz:form>
  </c:if>

  <h2>Purses</h2>
  <table class="tableDataListing">
    <tr><th>Purse</th><th>Balance</th></tr>
    <c:forEach var="purse" items="${purseList}">
    <tr><td><c:out value="${purse.purseName}"/></td><td>${purse.balance}</td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowQuotaAdjust && not empty purseList}">
  <vz:form action="/action/AccountUpdatePurseAction">
    <vz:input type="hidden" name="accountKey" value="${account.key}"/>
    <table class="formLayout">
      <tr><td>Purse</td><td><vz:select name="purseKey"><c:forEach var="purse" items="${purseList}"><vz:option value="${purse.purseKey}" text="${purse.purseName}"/></c:forEach></vz:select></td></tr>
      <tr><td>Amount (negative to withdraw)</td><td><vz:input name="purseBalanceChange"/></td></tr>
      <tr><td>Reason</td><td><vz:select name="tranNoteKey"><c:forEach var="note" items="${tranNoteList}"><vz:option value="${note.id}" text="${note.note}"/></c:forEach>
        <vz:option value="Other" text="Other"/></vz:select> <vz:input name="otherNote"/></td></tr>
      <tr><td>Payment</td><td><vz:select name="cashierPaymentType"><c:forEach var="type" items="${cashierPaymentTypes}"><vz:option value="${type.key}" text="${type.name}"/></c:forEach></vz:select></td></tr>
      <tr><td>Email receipt</td><td><input type="checkbox" name="emailReceipt"/></td></tr>
    </table>
    <vz:button actionKey="adjustBalance" value="Adjust Balance"/>
  </vz:form>
  </c:if>

  <h2>Transactions</h2>
  <vz:form action="/action/AccountEditAction">
    <vz:input type="hidden" name="accountKey" value="${account.key}"/>
    Purse <vz:select name="filterPurseKey" selectedValue="${filterPurseKey}"><vz:option value="-1" text="All"/>
      <c:forEach var="purseKey" items="${purseKeyList}"><vz:option value="${purseKey}" text="${purseKeyToPurseMap[purseKey].purseName}"/></c:forEach></vz:select>
    Days back <vz:input name="daysBackForTransactions" value="${daysBackForTransactions}" size="4"/>
    <vz:button actionKey="findTransactions" value="Find"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Date</th><th>Transaction</th><th>Purse</th><th>Type</th><th>Debit</th><th>Credit</th><th>Note</th><th>By</th></tr>
    <c:forEach var="tran" items="${transactionList}">
    <tr><td>${tran.tranDate}</td><td>${tran.tranKey}</td><td><c:out value="${purseKeyToPurseMap[tran.purseKey].purseName}"/></td>
      <td><c:out value="${tran.tranType.description}"/></td><td>${tran.debit}</td><td>${tran.credit}</td>
      <td><c:out value="${tran.note}"/></td><td><c:out value="${tran.updateByUserID}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${transactionPagination}"/>

  <h2>Print Jobs</h2>
  <vz:form action="/action/AccountEditAction">
    <vz:input type="hidden" name="accountKey" value="${account.key}"/>
    Days back <vz:input name="daysBackForJobs" value="${daysBackForJobs}" size="4"/>
    <vz:button actionKey="findJobs" value="Find"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Submitted</th><th>Document</th><th>Pages</th><th>Cost</th><th>Paid</th></tr>
    <c:forEach var="job" items="${printJobList}">
    <tr><td>${job.submitted}</td><td><c:out value="${job.documentTitle}"/></td><td>${job.totalPages}</td><td>${job.totalCost}</td><td>${job.amountPaid}</td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${printJobPagination}"/>

  <h2>Sign-ins</h2>
  <table class="tableDataListing">
    <tr><th>Date</th></tr>
    <c:forEach var="login" items="${loginHistory}"><tr><td>${login.date}</td></tr></c:forEach>
  </table>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
