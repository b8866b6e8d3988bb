<%-- Uploads an exported ReleaseStation branding file to PayStationBrandingImportAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Import ReleaseStation Branding" usesjQuery="true"/>
<body>
<vz:header pageName="Import ReleaseStation Branding"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Import ReleaseStation Branding"/>
  <vz:form action="/action/paypoint/PayStationBrandingImportAction" enctype="multipart/form-data">
    <input type="file" name="importFile"> <vz:button actionKey="import" value="Import"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
