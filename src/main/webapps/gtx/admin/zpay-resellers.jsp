<%-- ZPayResellerSearchAction: the reseller search form and the resellers found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Resellers" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Resellers"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Resellers"/>
  <vz:form action="/action/ZPayResellerSearchAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="zPayResellerNameSearch" value="${searchData.accountID}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayResellerLastNameSearch" value="${searchData.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayResellerPhoneNumberSearch" value=""/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayResellerMobileNumberSearch" value=""/></td></tr>
      <tr><td>Status</td><td><vz:select name="zPayResellerActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPayResellerEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Notes</th><th>Phone</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPayResellerEditAction?zPayCustKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.phoneNumber}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
