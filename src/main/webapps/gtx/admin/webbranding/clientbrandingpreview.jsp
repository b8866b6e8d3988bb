<%-- ClientBrandingPreviewAction: previewBranding, which the pages of this session now show. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Web Client Branding Preview" usesjQuery="true"/>
<body>
<vz:header pageName="Web Client Branding Preview"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Web Client Branding Preview"/>
  <p>The pages now show the branding <c:out value="${previewBranding.name}"/>.</p>
  <p>Pay point: <c:out value="${payPoint.name}"/>; web client: <c:out value="${clientSettings.accountID}"/></p>
  <p><a href="/action/webbranding/ClientBrandingEditAction?clientBrandingKey=${previewBranding.key}">Back to the branding</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
