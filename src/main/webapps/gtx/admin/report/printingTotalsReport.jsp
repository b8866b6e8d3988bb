<%-- Printing totals form (PrintingTotalsReportAction): printing totals per server and group in a date range. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Printing Totals Report"/>
<body>
<vz:header pageName="Printing Totals Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Printing Totals Report"/>
  <vz:form action="/action/report/PrintingTotalsReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Point of sale</td><td><vz:select name="pointOfSale" selectedValue="${pointOfSale}"><vz:option value="all" text="All"/>
        <c:forEach var="pos" items="${allPointsOfSale}"><vz:option value="${pos.key}" text="${pos.accountID}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Site</td><td><vz:select name="payPointKey" selectedValue="${payPointKey}"><vz:option value="all" text="All"/>
        <c:forEach var="site" items="${allPayPoints}"><vz:option value="${site.key}" text="${site.name}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Print queue</td><td><vz:select name="queueKey" selectedValue="${queueKey}"><vz:option value="all" text="All"/>
        <c:forEach var="queue" items="${allPrintQueues}"><vz:option value="${queue.printServerKey}-${queue.queueNo}" text="${queue.queueName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Print server</td><td><vz:select name="printServerKey" selectedValue="${printServerKey}"><vz:option value="all" text="All"/>
        <c:forEach var="server" items="${allPrintServers}"><vz:option value="${server.key}" text="${server.printServerName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>User class</td><td><vz:select name="classKey" selectedValue="${classKey}"><vz:option value="all" text="All"/>
        <c:forEach var="userClass" items="${allClasses}"><vz:option value="${userClass.key}" text="${userClass.className}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Group by</td><td><vz:select name="groupBy" selectedValue="${groupBy}"><vz:option value="3" text="Print Queue"/><vz:option value="5" text="Account ID"/><vz:option value="2" text="Pay Method Type"/><vz:option value="7" text="Reference Number"/></vz:select></td></tr>
      <tr><td>Order by</td><td><vz:select name="orderBy" selectedValue="${param.orderBy}"><vz:option value="8" text="Total Paid"/><vz:option value="7" text="Print Server"/></vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
