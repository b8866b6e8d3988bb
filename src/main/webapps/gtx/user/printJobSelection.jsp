<%-- My Print Jobs (UserPrintJobSelectionAction): the held jobs (jobList) to tick (print_job), the
     selected purse with its balance, and the buttons to pay and print, forward to a release
     station, redirect, discard, refresh the total or move to the next purse. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="My Print Jobs" activeTab="2">
  <c:if test="${selectedPurseBalance != null}">
  <p><c:out value="${selectedPurseBalance.purseName}"/>: <c:out value="${selectedPurseBalance.balance}"/>
    <c:if test="${addValueAvailable}"> | <a href="/action/user/UserAddValueAction">Add Value</a></c:if></p>
  </c:if>
  <vz:form action="/action/user/UserPrintJobSelectionAction">
    <c:if test="${selectedPurseBalance != null}"><vz:input type="hidden" name="selectedPurseBalanceKey" value="${selectedPurseBalance.purseKey}"/></c:if>
    <table class="tableDataListing">
      <tr><th></th><th>Document</th><th>Printer</th><th>Pages</th><th>Cost</th><th>Submitted</th></tr>
      <c:forEach var="job" items="${jobList}">
      <tr><td><input type="checkbox" name="print_job" value="${job.key}" ${job.selected ? 'checked' : ''}></td>
        <td><c:out value="${job.documentTitle}"/></td><td><c:out value="${job.printQueueName}"/></td>
        <td>${job.totalPages}</td><td><c:out value="${job.amountOwed}"/></td><td><c:out value="${job.submitted}"/></td></tr>
      </c:forEach>
    </table>
    <c:if test="${token.guestUser}">
    <p><c:out value="${empty clientSettings.releaseUserLabel ? 'Release User' : clientSettings.releaseUserLabel}"/> <vz:input name="releaseUser"/>
    <c:if test="${clientSettings.requireGuestReleaseCode}"><c:out value="${empty clientSettings.releaseCodeLabel ? 'Release Code' : clientSettings.releaseCodeLabel}"/> <vz:input name="releaseCode"/></c:if></p>
    </c:if>
    <vz:button actionKey="_pay_jobs" value="${empty clientSettings.payPrintLabel ? 'Print' : clientSettings.payPrintLabel}"/>
    <vz:button actionKey="_forward_jobs" value="${empty clientSettings.payAtStationLabel ? 'Release at Station' : clientSettings.payAtStationLabel}"/>
    <c:if test="${clientSettings.allowRedirect}"><vz:button actionKey="_redirect_jobs" value="Redirect"/></c:if>
    <c:if test="${!clientSettings.hideCancelJobs}"><vz:button actionKey="_discard_jobs" value="${empty clientSettings.cancelLabel ? 'Cancel Jobs' : clientSettings.cancelLabel}"/></c:if>
    <vz:button actionKey="_refresh_total" value="${empty clientSettings.updateJobsLabel ? 'Update' : clientSettings.updateJobsLabel}"/>
    <c:if test="${multiplePurses}"><vz:button actionKey="_next_purse" value="Next Purse"/></c:if>
  </vz:form>
</u:userPage>
