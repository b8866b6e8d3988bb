<%-- Transaction inquiry from TranInquiryAction: ledger entries of one transaction number, or of one
     account (or all) between two dates. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Transaction Inquiry" usesjQuery="true"/>
<body>
<vz:header pageName="Transaction Inquiry"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Transaction Inquiry"/>
  <vz:form action="/action/transaction/TranInquiryAction">
    <table class="formLayout">
      <tr><td>Transaction number</td><td><vz:input name="tranKey" value="${param.tranKey}"/></td></tr>
      <tr><td>Login name</td><td><vz:input name="accountId" value="${param.accountId}"/></td></tr>
      <tr><td>From (MM/DD/YYYY)</td><td><vz:input name="startDate" value="${startDate}"/></td></tr>
      <tr><td>To (MM/DD/YYYY)</td><td><vz:input name="endDate" value="${endDate}"/></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Date</th><th>Transaction</th><th>Account</th><th>Purse</th><th>Type</th><th>Debit</th><th>Credit</th><th>Note</th><th>By</th></tr>
    <c:forEach var="tran" items="${transactions}">
    <tr><td>${tran.tranDate}</td><td>${tran.tranKey}.${tran.tranSeq}</td><td><c:out value="${tran.accountID}"/></td>
      <td><c:out value="${purseKeyToPurseMap[tran.purseKey].purseName}"/></td><td><c:out value="${tran.tranType.description}"/></td>
      <td>${tran.debit}</td><td>${tran.credit}</td><td><c:out value="${tran.note}"/></td><td><c:out value="${tran.updateByUserID}"/></td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
