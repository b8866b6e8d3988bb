<%-- Account search from AccountSearchAction: the criteria (kept in the session), the matching accounts with
     links to AccountEditAction, and the tasks AccountTasksAction runs on the ticked accounts. An account
     can also be made from an LDAP directory entry (AccountCreateAction). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.CashierPaymentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<% request.setAttribute("cashierPaymentTypes", CashierPaymentType.getAsList()); %>
<html>
<vz:head title="Manage Users" usesjQuery="true"/>
<body>
<vz:header pageName="Manage Users"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Manage Users"/>
  <c:if test="${allowSave}"><p><a href="/action/AccountEditAction">New account</a></p></c:if>
  <vz:form action="/action/AccountSearchAction">
    <table class="formLayout">
      <tr><td>Login name</td><td><vz:input name="accountId" value="${searchData.accountId}"/></td>
        <td>Class</td><td><vz:select name="classKeyToFind" selectedValue="${searchData.classKey}"><vz:option value="-1" text="(any)"/>
          <c:forEach var="cls" items="${classList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select></td></tr>
      <tr><td>First name</td><td><vz:input name="firstName" value="${searchData.firstName}"/></td>
        <td>Last name</td><td><vz:input name="lastName" value="${searchData.lastName}"/></td></tr>
      <tr><td>Card number</td><td><vz:input name="cardNo" value="${searchData.cardNo}"/></td>
        <td>Reference number</td><td><vz:input name="refNum" value="${searchData.refNum}"/></td></tr>
      <tr><td>Email</td><td><vz:input name="email" value="${searchData.email}"/></td>
        <td>Inactive since (MM/DD/YYYY)</td><td><vz:input name="inactiveSince"/></td></tr>
      <tr><td>Status</td><td><vz:select name="activeChoice"><vz:option value="all" text="All"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td>
        <td>Directory</td><td><vz:select name="ldapSearch"><c:forEach var="ldap" items="${ldapList}"><vz:option value="${ldap.key}" text="${ldap.ldapName}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
    <c:if test="${not empty ldapList}"><vz:button actionKey="searchDirectories" value="Search Directories"/></c:if>
  </vz:form>

  <p>${accountListSize} account(s) found.</p>
  <vz:form action="/action/AccountTasksAction">
    <table class="tableDataListing">
      <tr><th></th><th>Login name</th><th>Name</th><th>Card number</th><th>Email</th><th>Active</th></tr>
      <c:forEach var="account" items="${accountList}">
      <tr><td><c:if test="${account.persistent}"><input type="checkbox" name="accountKeys" value="${account.key}"/></c:if></td>
        <td><c:choose><c:when test="${account.persistent}"><a href="/action/AccountEditAction?accountKey=${account.key}"><c:out value="${account.accountID}"/></a></c:when>
          <c:otherwise><c:out value="${account.accountID}"/></c:otherwise></c:choose></td>
        <td><c:out value="${account.fullName}"/></td><td><c:out value="${account.cardNo}"/></td><td><c:out value="${account.email}"/></td><td>${account.active}</td></tr>
      </c:forEach>
    </table>
    <vz:pagination paginationConfig="${paginationConfig}"/>
    <c:if test="${allowSave}">
    <h2>Tasks for the ticked accounts</h2>
    <table class="formLayout">
      <tr><td>Add to class</td><td><vz:select name="classToAddKey"><c:forEach var="cls" items="${classList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select>
        <vz:button actionKey="addClass" value="Add"/></td></tr>
      <tr><td>Action</td><td><vz:select name="actionCommandKey"><vz:option value="none" text="(choose)"/><vz:option value="makeActive" text="Make active"/>
        <vz:option value="makeInactive" text="Make inactive"/><vz:option value="holdCredit" text="Hold credit"/><vz:option value="allowCredit" text="Allow credit"/></vz:select>
        <vz:button actionKey="runActionCommand" value="Run"/></td></tr>
      <c:if test="${not empty purseList}">
      <tr><td>Adjust purse</td><td><vz:select name="purseKey"><c:forEach var="purse" items="${purseList}"><vz:option value="${purse.key}" text="${purse.purseName}"/></c:forEach></vz:select>
        amount <vz:input name="purseBalanceChange" size="8"/>
        reason <vz:select name="tranNoteKey"><c:forEach var="note" items="${tranNoteList}"><vz:option value="${note.id}" text="${note.note}"/></c:forEach><vz:option value="Other" text="Other"/></vz:select>
        <vz:input name="otherNote"/>
        <vz:select name="cashierPaymentType"><c:forEach var="type" items="${cashierPaymentTypes}"><vz:option value="${type.key}" text="${type.name}"/></c:forEach></vz:select>
        email receipt <input type="checkbox" name="emailReceipt"/>
        <vz:button actionKey="adjustBalance" value="Adjust"/></td></tr>
      </c:if>
      <tr><td>Reset PIN</td><td><vz:input type="password" name="newPIN"/> again <vz:input type="password" name="newPINAgain"/>
        <vz:button actionKey="resetPin" value="Reset"/></td></tr>
    </table>
    </c:if>
  </vz:form>

  <c:if test="${allowSave && not empty ldapList}">
  <h2>Create an account from a directory</h2>
  <vz:form action="/action/AccountCreateAction">
    Login name <vz:input name="loginName"/>
    <vz:select name="ldapProfileKey"><c:forEach var="ldap" items="${ldapList}"><vz:option value="${ldap.key}" text="${ldap.ldapName}"/></c:forEach></vz:select>
    <vz:button actionKey="create" value="Create"/>
  </vz:form>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
