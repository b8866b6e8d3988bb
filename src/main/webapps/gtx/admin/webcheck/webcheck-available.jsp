<%-- WebCheckAction: the update site offers a newer version (updateInfo); Download posts back to WebCheckAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Web Update" usesjQuery="true"/>
<body>
<vz:header pageName="Web Update"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Web Update"/>
  <p>Version <c:out value="${updateInfo.targetVersion}"/> is available (${updateInfo.fileSizeAsMB}).</p>
  <div>${updateInfo.description}</div>
  <vz:form action="/action/webcheck/WebCheckAction"><vz:button actionKey="downloadUpdate" value="Download"/></vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
