<%-- Outcome of paying for and printing jobs (UserPrintJobSelectionAction): the payment receipt's
     message and totals, and the jobs it covered. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Print Job Summary" activeTab="2">
  <c:if test="${paymentReceipt != null}">
  <p><c:out value="${paymentReceipt.message}" escapeXml="false"/></p>
  <p>Total cost <c:out value="${paymentReceipt.totalCost}"/>, paid <c:out value="${paymentReceipt.totalPaidAmount}"/>,
    unpaid <c:out value="${paymentReceipt.totalUnpaidAmount}"/></p>
  <table class="tableDataListing">
    <tr><th>Document</th><th>Pages</th><th>Cost</th></tr>
    <c:forEach var="job" items="${jobList}"><tr><td><c:out value="${job.documentTitle}"/></td><td>${job.totalPages}</td><td><c:out value="${job.totalCost}"/></td></tr></c:forEach>
  </table>
  </c:if>
  <p><a href="/action/user/UserPrintJobSelectionAction">My Print Jobs</a></p>
</u:userPage>
