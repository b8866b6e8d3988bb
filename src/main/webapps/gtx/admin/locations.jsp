<%-- The printer locations from LocationListAction; each leads to LocationEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Locations" usesjQuery="true"/>
<body>
<vz:header pageName="Locations"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Locations"/>
  <table class="tableDataListing">
    <tr><th>Location</th><th>Building</th><th>Floor</th></tr>
    <c:forEach var="l" items="${locationList}">
    <tr><td><a href="/action/LocationEditAction?locationKey=${l.key}"><c:out value="${l.name}"/></a></td><td><c:out value="${l.building}"/></td><td><c:out value="${l.floor}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="/action/LocationEditAction">Add Location</a></p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
