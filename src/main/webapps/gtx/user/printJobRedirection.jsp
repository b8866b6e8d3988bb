<%-- Redirect (set up by UserPrintJobSelectionAction): the jobs that can move (redirectableJobs), those
     on another print server that cannot (differentServerJobs), and the queues to choose from; posts
     to UserPrintJobRedirectAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Redirect Print Jobs" activeTab="2">
  <vz:form action="/action/user/UserPrintJobRedirectAction">
    <table class="tableDataListing">
      <tr><th>Document</th><th>Printer</th></tr>
      <c:forEach var="job" items="${redirectableJobs}">
      <tr><td><c:out value="${job.documentTitle}"/><input type="hidden" name="print_job" value="${job.key}"></td><td><c:out value="${job.printQueueName}"/></td></tr>
      </c:forEach>
    </table>
    <c:if test="${not empty differentServerJobs}"><p>These jobs are on another print server and cannot be redirected with them:
      <c:forEach var="job" items="${differentServerJobs}"> <c:out value="${job.documentTitle}"/></c:forEach></p></c:if>
    <p>Redirect to <select name="redirectQueueKey">
      <c:forEach var="queue" items="${redirectionTargetQueues}">
      <option value="${queue.printServerKey}-${queue.queueNo}"><c:out value="${queue.queueName}"/></option>
      </c:forEach>
    </select></p>
    <vz:button actionKey="redirect" value="Redirect"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
