<%-- WebCheckAction: no newer version, or the update site could not be asked (checkedSuccessfully false). --%>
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
  <c:choose>
    <c:when test="${checkedSuccessfully}"><p>This installation is up to date.</p></c:when>
    <c:otherwise><p>The update site could not be reached; try again later.</p></c:otherwise>
  </c:choose>
  <p><a href="/action/webcheck/WebCheckAction">Check again</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
