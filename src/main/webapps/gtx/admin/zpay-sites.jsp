<%-- ZPaySiteSearchAction: the site search form and the sites found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Sites" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Sites"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Sites"/>
  <vz:form action="/action/ZPaySiteSearchAction">
    <table class="formLayout">
      <tr><td>Site code</td><td><vz:input name="zPaySiteNameSearch" value="${searchData.accountID}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPaySiteLastNameSearch" value="${searchData.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPaySitePhoneNumberSearch" value=""/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPaySiteMobileNumberSearch" value=""/></td></tr>
      <tr><td>Status</td><td><vz:select name="zPaySiteActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPaySiteEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Site code</th><th>Site name</th><th>Customer</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPaySiteEditAction?zPaySiteKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.customer.accountID}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
