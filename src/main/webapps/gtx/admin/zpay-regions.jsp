<%-- ZPayRegionSearchAction: the region search form and the regions found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Regions" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Regions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Regions"/>
  <vz:form action="/action/ZPayRegionSearchAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="zPayRegionNameSearch" value="${searchData.accountID}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayRegionNotesSearch" value="${searchData.notes}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayRegionPhoneNumberSearch" value=""/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayRegionMobileNumberSearch" value=""/></td></tr>
      <tr><td>Status</td><td><vz:select name="zPayRegionActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPayRegionEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Notes</th><th>Phone</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPayRegionEditAction?zPayRegionKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.phoneNumber}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
