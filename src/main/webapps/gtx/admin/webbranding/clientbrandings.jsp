<%-- ClientBrandingListAction: every web client branding (brandingList), each leading to its edit action. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Web Client Brandings" usesjQuery="true"/>
<body>
<vz:header pageName="Web Client Brandings"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Web Client Brandings"/>
  <table class="tableDataListing">
    <tr><th>Branding</th><th>Active</th><th>Stock</th><th></th></tr>
    <c:forEach var="b" items="${brandingList}">
    <tr><td><a href="/action/webbranding/ClientBrandingEditAction?clientBrandingKey=${b.key}"><c:out value="${b.name}"/></a></td><td>${b.active ? 'Yes' : 'No'}</td><td>${b.stock ? 'Yes' : 'No'}</td>
      <td><a href="/export/?exportType=clientBranding&amp;exportKey=${b.key}">Export</a></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/webbranding/ClientBrandingEditAction?clientBrandingKey=-1">New branding</a> | <a href="/action/webbranding/ClientBrandingImportAction">Import a branding</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
