<%-- ControlCenterBrandingImportAction: uploads a branding exported before (importFile). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Import Control Center Branding" usesjQuery="true"/>
<body>
<vz:header pageName="Import Control Center Branding"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import Control Center Branding"/>
  <vz:form action="/action/webbranding/ControlCenterBrandingImportAction" enctype="multipart/form-data">
    File <input type="file" name="importFile"/> <vz:button actionKey="import" value="Import"/>
  </vz:form>
  <p><a href="/action/webbranding/ControlCenterBrandingListAction">Back to the brandings</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
