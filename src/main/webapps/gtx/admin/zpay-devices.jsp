<%-- ZPayDeviceSearchAction: the printer search form and the printers found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<jsp:useBean id="zPayCustomers" class="com.valvizo.databean.ZPayCustomerDataBean"/>
<jsp:useBean id="zPaySites" class="com.valvizo.databean.ZPaySiteDataBean"/>
<html>
<vz:head title="ValviZo Cloud Printers" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Printers"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Printers"/>
  <vz:form action="/action/ZPayDeviceSearchAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="zPayDeviceNameSearch" value="${searchData.accountID}"/></td></tr>
      <tr><td>Printer name</td><td><vz:input name="zPayPrinterNameSearch" value=""/></td></tr>
      <tr><td>MAC address</td><td><vz:input name="zPayDeviceMacSearch" value=""/></td></tr>
      <tr><td>Serial</td><td><vz:input name="zPayDeviceSerialSearch" value=""/></td></tr>
      <tr><td>Customer</td><td><vz:select name="zPayDeviceCustomerKeySearch"><vz:option value="" text="Any"/><c:forEach var="o" items="${zPayCustomers.allZPayCustomers}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Site</td><td><vz:select name="zPayDeviceSiteKeySearch"><vz:option value="" text="Any"/><c:forEach var="o" items="${zPaySites.allZPaySites}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Status</td><td><vz:select name="zPayDeviceActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPayDeviceEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Printer name</th><th>MAC address</th><th>Serial</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPayDeviceEditAction?zPayDeviceKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.macAddress}"/></td><td><c:out value="${item.serial}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
