<%-- ZPayVendorSearchAction: the vendor search form and the vendors found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Vendors" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Vendors"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Vendors"/>
  <vz:form action="/action/ZPayVendorSearchAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="zPayVendorNameSearch" value="${searchData.accountID}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayVendorNotesSearch" value=""/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayVendorLastNameSearch" value=""/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayVendorPhoneNumberSearch" value=""/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayVendorMobileNumberSearch" value=""/></td></tr>
      <tr><td>Status</td><td><vz:select name="zPayVendorActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPayVendorEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Notes</th><th>Phone</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPayVendorEditAction?zPayVendorKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.phoneNumber}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
