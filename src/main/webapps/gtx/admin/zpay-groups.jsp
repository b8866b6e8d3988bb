<%-- ZPayGroupSearchAction: the group search form and the groups found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Groups" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Groups"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Groups"/>
  <vz:form action="/action/ZPayGroupSearchAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="zPayGroupNameSearch" value="${searchData.accountID}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayGroupNotesSearch" value=""/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayGroupPhoneNumberSearch" value=""/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayGroupMobileNumberSearch" value=""/></td></tr>
      <tr><td>Status</td><td><vz:select name="zPayGroupActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPayGroupEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Notes</th><th>Phone</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPayGroupEditAction?zPayGroupKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.phoneNumber}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
