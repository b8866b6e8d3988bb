<%-- My Account (UserAccountViewAction): balances of the signed-in user's purses, the account's name
     and email (saved by UserAccountSaveAction; the email as the PayPoint allows), links to change the
     password and the Print/Copy PIN (as the PayPoint and the system policy allow) and to add value, and the history tab chosen by "view": print jobs or discarded jobs (reprint
     one, clear the titles) or transactions of one purse (purseKey). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<%@ page import="com.valvizo.types.UserAccountViewSubTabType, com.valvizo.cache.CacheManager" %>
<c:set var="tabs" value="<%= UserAccountViewSubTabType.asList() %>"/>
<c:set var="copyPinsAllowed" value="<%= CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowCopyPINs() %>"/>
<u:userPage title="My Account" activeTab="3">
  <h2>Balance</h2>
  <table class="tableDataListing">
    <tr><th>Purse</th><th>Balance</th></tr>
    <c:forEach var="purse" items="${token.purseBalances.availablePurseBalances}">
    <tr><td><c:out value="${purse.purseName}"/></td><td><c:out value="${purse.balance}"/></td></tr>
    </c:forEach>
  </table>
  <p><c:if test="${payPoint.allowPasswordChange}"><a href="/action/user/UserEditPasswordAction">Change Password</a> |</c:if>
    <c:if test="${copyPinsAllowed}"><a href="/action/user/UserSetCopyPINAction">Print/Copy PIN</a> |</c:if>
    <c:if test="${addValueAvailable}"><a href="/action/user/UserAddValueAction">Add Value</a></c:if></p>

  <h2>Account</h2>
  <vz:form action="/action/user/UserAccountSaveAction">
    <table class="formLayout">
      <tr><td>Login ID</td><td><c:out value="${user.accountID}"/></td></tr>
      <tr><td>First Name</td><td><vz:input name="firstName" value="${user.firstName}"/></td></tr>
      <tr><td>Last Name</td><td><vz:input name="lastName" value="${user.lastName}"/></td></tr>
      <tr><td>Email</td><td><c:choose><c:when test="${payPoint.allowEmailChange}"><vz:input name="email" value="${user.email}"/></c:when>
        <c:otherwise><c:out value="${user.email}"/><vz:input type="hidden" name="email" value="${user.email}"/></c:otherwise></c:choose></td></tr>
    </table>
    <vz:button actionKey="save" value="Save"/>
  </vz:form>

  <p><c:forEach var="tab" items="${tabs}"><c:if test="${tab.key != 0}">
    <a href="/action/user/UserAccountViewAction?view=${tab.key}"><c:out value="${tab.description}"/></a>
  </c:if></c:forEach></p>
  <c:if test="${activeSubTab.key == 1 || activeSubTab.key == 2}">
  <h2><c:out value="${activeSubTab.description}"/></h2>
  <table class="tableDataListing">
    <tr><th>Document</th><th>Printer</th><th>Pages</th><th>Cost</th><th>Date</th><th></th></tr>
    <c:forEach var="job" items="${jobList}">
    <tr><td><c:out value="${job.documentTitle}"/></td><td><c:out value="${job.printQueueName}"/></td>
      <td>${job.totalPages}</td><td><c:out value="${job.totalCost}"/></td><td><c:out value="${job.dequeDate}"/></td>
      <td><c:if test="${activeSubTab.key == 1}"><vz:form action="/action/user/UserAccountReprintAction">
        <vz:input type="hidden" name="print_job" value="${job.key}"/><vz:button actionKey="reprint" value="Reprint"/></vz:form></c:if></td></tr>
    </c:forEach>
  </table>
  <c:if test="${!clientSettings.hideClearTitles}"><vz:form action="/action/user/UserAccountClearTitlesAction">
    <vz:input type="hidden" name="view" value="${activeSubTab.key}"/><vz:button actionKey="clearTitles" value="Clear Titles"/>
  </vz:form></c:if>
  </c:if>
  <c:if test="${activeSubTab.key == 3}">
  <h2><c:out value="${activeSubTab.description}"/></h2>
  <vz:form action="/action/user/UserAccountViewAction">
    <vz:input type="hidden" name="view" value="3"/>
    <vz:select name="purseKey" selectedValue="${purseKey}">
      <vz:option value="-1" text="All purses"/>
      <c:forEach var="key" items="${purseKeyList}"><vz:option value="${key}" text="${purseKeyToPurseMap[key].purseName}"/></c:forEach>
    </vz:select>
    <vz:button actionKey="show" value="Show"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Date</th><th>Type</th><th>Debit</th><th>Credit</th><th>Note</th></tr>
    <c:forEach var="tran" items="${transactionList}">
    <tr><td><c:out value="${tran.tranDate}"/></td><td><c:out value="${tran.tranType.description}"/></td>
      <td><c:out value="${tran.debit}"/></td><td><c:out value="${tran.credit}"/></td><td><c:out value="${tran.note}"/></td></tr>
    </c:forEach>
  </table>
  </c:if>
</u:userPage>
