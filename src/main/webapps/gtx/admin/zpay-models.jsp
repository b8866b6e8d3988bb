<%-- ZPayModelSearchAction: the model search form and the models found. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<jsp:useBean id="zPayVendors" class="com.valvizo.databean.ZPayVendorDataBean"/>
<%-- read once: the Vendor filter lists them and each model found takes its vendor's name from them --%>
<c:set var="vendors" value="${zPayVendors.allZPayVendors}"/>
<html>
<vz:head title="ValviZo Cloud Models" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Models"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Models"/>
  <vz:form action="/action/ZPayModelSearchAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="zPayModelNameSearch" value=""/></td></tr>
      <tr><td>Vendor</td><td><vz:select name="zPayModelVendorSearchKey"><vz:option value="" text="Any"/><c:forEach var="o" items="${vendors}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Status</td><td><vz:select name="zPayModelActiveSearch"><vz:option value="" text="Any"/><vz:option value="active" text="Active"/><vz:option value="inactive" text="Inactive"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/>
  </vz:form>
  <p><a href="/action/ZPayModelEditAction">New</a></p>
  <c:if test="${searchHasBeenExecuted}">
  <p>Found: ${listSize}</p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Vendor</th><th>Notes</th><th>Active</th></tr>
    <c:forEach var="item" items="${list}">
    <tr><td><a href="/action/ZPayModelEditAction?zPayModelKey=${item.key}"><c:out value="${item.accountID}"/></a></td><td><c:forEach var="v" items="${vendors}"><c:if test="${v.key == item.vendorKey}"><c:out value="${v.accountID}"/></c:if></c:forEach></td><td><c:out value="${item.notes}"/></td><td><c:out value="${item.active}"/></td></tr>
    </c:forEach>
  </table>
  <vz:pagination paginationConfig="${paginationConfig}"/>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
