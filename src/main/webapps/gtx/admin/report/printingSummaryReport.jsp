<%-- Printing summary form (PrintingSummaryReportAction): printing per day, week or month with the print filters. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Printing Summary Report"/>
<body>
<vz:header pageName="Printing Summary Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Printing Summary Report"/>
  <vz:form action="/action/report/PrintingSummaryReportAction">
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
      <tr><td>Per</td><td><vz:select name="queryGroupBy" selectedValue="${param.queryGroupBy}"><vz:option value="0" text="Day"/><vz:option value="1" text="Week"/><vz:option value="2" text="Month"/></vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
