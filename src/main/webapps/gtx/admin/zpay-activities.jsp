<%-- ZPayActivitySearchAction: the activity search form and the activities found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<jsp:useBean id="zPayCustomers" class="com.valvizo.databean.ZPayCustomerDataBean"/>
<jsp:useBean id="zPaySites" class="com.valvizo.databean.ZPaySiteDataBean"/>
<html>
<vz:head title="ValviZo Cloud Activities" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Activities"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Activities"/>
  <vz:form action="/action/ZPayActivitySearchAction">
    <table class="formLayout">
      <tr><td>Printer name</td><td><vz:input name="zPayActivityMFPNameSearch" value=""/></td></tr>
      <tr><td>MAC address</td><td><vz:input name="zPayActivityMFPMACSearch" value=""/></td></tr>
      <tr><td>Created since</td><td><vz:input name="zPayActivityCreatedSinceSearch" value=""/></td></tr>
      <tr><td>Customer</td><td><vz:select name="zPayActivityCustomerKeySearch"><vz:option value="" text="Any"/><c:forEach var="o" items="${zPayCustomers.allZPayCustomers}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Site</td><td><vz:select name="zPayActivitySiteKeySearch"><vz:option value="" text="Any"/><c:forEach var="o" items="${zPaySites.allZPaySites}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:button actionKey="zpayActivitySearch" value="Search"/> <vz:button actionKey="zpayActivityClear" value="Clear"/>
  </vz:form>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Created</th><th>Printer</th><th>Site</th><th>Customer</th><th>Command</th><th>Pages</th><th>Amount</th><th>Success</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><c:out value="${item.createdDate}"/></td><td><c:out value="${item.deviceName}"/></td><td><c:out value="${item.siteName}"/></td><td><c:out value="${item.customerName}"/></td><td><c:out value="${item.command}"/></td><td><c:out value="${item.totalPages}"/></td><td><c:out value="${item.totalAmount}"/></td><td><c:out value="${item.success}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
