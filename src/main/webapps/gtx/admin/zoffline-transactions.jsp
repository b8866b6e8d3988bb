<%-- NetZcomOfflineTransactionSearchAction: the search form and the netZcom transactions taken while offline. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="netZcom Offline Transactions" usesjQuery="true"/>
<body>
<vz:header pageName="netZcom Offline Transactions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="netZcom Offline Transactions"/>
  <vz:form action="/action/NetZcomOfflineTransactionSearchAction">
    <table class="formLayout">
      <tr><td>Transaction ID</td><td><vz:input name="zOfflineTransactionSearchID" value=""/></td></tr>
      <tr><td>Card number</td><td><vz:input name="zOfflineTransactionSearchCardNumber" value=""/></td></tr>
      <tr><td>Device ID</td><td><vz:input name="zOfflineTransactionSearchDeviceID" value=""/></td></tr>
      <tr><td>Created since</td><td><vz:input name="zOfflineSearchCreatedSince" value=""/></td></tr>
      <tr><td>Updated since</td><td><vz:input name="zOfflineSearchUpdatedSince" value=""/></td></tr>
      <tr><td>Status</td><td><vz:select name="zOfflineTransactionSearchStatus" selectedValue="${searchData.statusKey}"><vz:option value="" text="Any"/><c:forEach var="t" items="${offlineTransStatusTypes}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Transaction</th><th>Created</th><th>Card number</th><th>Device ID</th><th>Amount</th><th>Status</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/NetZcomOfflineTransactionEditAction?zOfflineTransactionID=${item.key}"><c:out value="${item.transactionID}"/></a></td><td><c:out value="${item.createdDate}"/></td><td><c:out value="${item.cardNo}"/></td><td><c:out value="${item.deviceID}"/></td><td><c:out value="${item.amount}"/></td><td><c:out value="${item.status.desc}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
