<%-- Print job listing form (PrintJobListingReportAction): dequeued jobs in a date range with the print filters. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Print Job Listing Report"/>
<body>
<vz:header pageName="Print Job Listing Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Print Job Listing Report"/>
  <vz:form action="/action/report/PrintJobListingReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>User</td><td><vz:input name="user" value="${user}"/> <vz:button actionKey="acctSearchActionKey" value="Search"/></td></tr>
      <tr><td>Workstation</td><td><vz:input name="workstation" value="${workstation}"/></td></tr>
      <tr><td>Print queue</td><td><vz:select name="queueKey" selectedValue="${queueKey}"><vz:option value="all" text="All"/>
        <c:forEach var="queue" items="${allPrintQueues}"><vz:option value="${queue.printServerKey}-${queue.queueNo}" text="${queue.queueName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Print server</td><td><vz:select name="printServerKey" selectedValue="${printServerKey}"><vz:option value="all" text="All"/>
        <c:forEach var="server" items="${allPrintServers}"><vz:option value="${server.key}" text="${server.printServerName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Point of sale</td><td><vz:select name="pointOfSale" selectedValue="${pointOfSale}"><vz:option value="all" text="All"/>
        <c:forEach var="pos" items="${allPointsOfSale}"><vz:option value="${pos.key}" text="${pos.accountID}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Site</td><td><vz:select name="payPointKey" selectedValue="${payPointKey}"><vz:option value="all" text="All"/>
        <c:forEach var="site" items="${allPayPoints}"><vz:option value="${site.key}" text="${site.name}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Jobs</td><td><vz:select name="filterBy" selectedValue="${param.filterBy}"><vz:option value="" text="All"/><vz:option value="printedAll" text="Printed"/><vz:option value="printedFree" text="Printed free"/><vz:option value="printedPaid" text="Printed paid"/><vz:option value="expiredValue" text="Expired"/><vz:option value="userdiscarded" text="Discarded by user"/><vz:option value="rulediscarded" text="Discarded by rule"/></vz:select></td></tr>
      <tr><td>Limit</td><td><vz:input name="limit" value="${limit}"/> 0 for no limit</td></tr>
      <tr><td>Group by</td><td><vz:select name="groupBy" selectedValue="${param.groupBy}"><vz:option value="" text="None"/><vz:option value="3" text="Print Queue"/><vz:option value="4" text="Print Server"/><vz:option value="7" text="Reference Number"/></vz:select></td></tr>
      <tr><td>Order by</td><td><vz:select name="orderBy" selectedValue="${param.orderBy}"><vz:option value="" text="None"/><vz:option value="0" text="Dequeue Date"/><vz:option value="1" text="Submit Date"/><vz:option value="2" text="User"/><vz:option value="3" text="Workstation"/></vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
