<%-- Account printing form (AccountPrintingReportAction): printing per account in a date range, by server or queue. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Account Printing Report"/>
<body>
<vz:header pageName="Account Printing Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Account Printing Report"/>
  <vz:form action="/action/report/AccountPrintingReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Print server</td><td><vz:select name="printServerKey" selectedValue="${printServerKey}"><vz:option value="all" text="All"/>
        <c:forEach var="server" items="${allPrintServers}"><vz:option value="${server.key}" text="${server.printServerName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Print queue</td><td><vz:select name="queueKey" selectedValue="${queueKey}"><vz:option value="all" text="All"/>
        <c:forEach var="queue" items="${allPrintQueues}"><vz:option value="${queue.printServerKey}-${queue.queueNo}" text="${queue.queueName}"/></c:forEach>
      </vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
