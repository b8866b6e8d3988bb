<%-- Update history from UpdateHistoryAction: the versions this installation was updated to, and when. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Update History" usesjQuery="true"/>
<body>
<vz:header pageName="Update History"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Update History"/>
  <table class="tableDataListing">
    <tr><th>Version</th><th>Updated</th></tr>
    <c:forEach var="update" items="${updateHistories}"><tr><td><c:out value="${update.version}"/></td><td>${update.updateDate}</td></tr></c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
