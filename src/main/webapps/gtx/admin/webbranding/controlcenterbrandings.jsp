<%-- ControlCenterBrandingListAction: every control center branding (brandingList), each leading to its edit action. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Control Center Brandings" usesjQuery="true"/>
<body>
<vz:header pageName="Control Center Brandings"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Control Center Brandings"/>
  <table class="tableDataListing">
    <tr><th>Branding</th><th>Active</th><th>Stock</th><th></th></tr>
    <c:forEach var="b" items="${brandingList}">
    <tr><td><a href="/action/webbranding/ControlCenterBrandingEditAction?controlCenterBrandingKey=${b.key}"><c:out value="${b.name}"/></a><c:if test="${currentSystemBranding.key == b.key}"> (current)</c:if></td><td>${b.active ? 'Yes' : 'No'}</td><td>${b.stock ? 'Yes' : 'No'}</td>
      <td><a href="/export/?exportType=controlCenterBranding&amp;exportKey=${b.key}">Export</a></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/webbranding/ControlCenterBrandingEditAction?controlCenterBrandingKey=-1">New branding</a> | <a href="/action/webbranding/ControlCenterBrandingImportAction">Import a branding</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
