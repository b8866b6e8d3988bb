<%-- The pending print jobs of a print server (or of one queue) from PrintJobsViewAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Print Jobs" usesjQuery="true"/>
<body>
<vz:header pageName="Print Jobs"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Print Jobs"/>
  <p><a href="/action/printserver/PrintServerEditAction?printServerKey=${printServer.key}"><c:out value="${printServer.printServerName}"/></a></p>
  <table class="tableDataListing">
    <tr><th>Job</th><th>Queue</th><th>User</th><th>Machine</th><th>Document</th><th>Submitted</th><th>Pages</th><th>Cost</th></tr>
    <c:forEach var="job" items="${printJobs}">
    <tr><td>${job.jobNo}</td><td><c:out value="${job.printQueueName}"/></td><td><c:out value="${job.userName}"/></td>
      <td><c:out value="${job.machineName}"/></td><td><c:out value="${job.shortDocumentTitle}"/></td>
      <td><c:out value="${job.submitted}"/></td><td>${job.totalPages}</td><td><c:out value="${job.totalCost}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${empty printJobs}"><p>No print jobs are waiting.</p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
