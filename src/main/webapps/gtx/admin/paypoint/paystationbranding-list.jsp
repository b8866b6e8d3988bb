<%-- The ReleaseStation brandings from PayStationBrandingListAction; each leads to PayStationBrandingEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ReleaseStation Branding" usesjQuery="true"/>
<body>
<vz:header pageName="ReleaseStation Branding"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="ReleaseStation Branding"/>
  <table class="tableDataListing">
    <tr><th>Branding</th><th>Active</th><th>Stock</th></tr>
    <c:forEach var="b" items="${brandingList}">
    <tr><td><a href="/action/paypoint/PayStationBrandingEditAction?payStationBrandingKey=${b.key}"><c:out value="${b.name}"/></a></td>
      <td>${b.active ? 'yes' : ''}</td><td>${b.stock ? 'yes' : ''}</td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/paypoint/PayStationBrandingEditAction?payStationBrandingKey=-1">Add Branding</a> |
    <a href="/action/paypoint/PayStationBrandingImportAction">Import</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
