<%-- The resource link sets from ResourceLinksListAction; each leads to ResourceLinksEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Resource Links" usesjQuery="true"/>
<body>
<vz:header pageName="Resource Links"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Resource Links"/>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Header</th></tr>
    <c:forEach var="r" items="${resourceLinksList}">
    <tr><td><a href="/action/printercatalog/ResourceLinksEditAction?resourceLinksKey=${r.key}"><c:out value="${r.name}"/></a></td><td><c:out value="${r.header}"/></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/printercatalog/ResourceLinksEditAction?resourceLinksKey=-1">Add Resource Links</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
