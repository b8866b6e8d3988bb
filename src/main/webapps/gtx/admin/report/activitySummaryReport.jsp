<%-- Activity summary form (ActivitySummaryReportAction): activity per day, week or month in a date range. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Activity Summary Report"/>
<body>
<vz:header pageName="Activity Summary Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Activity Summary Report"/>
  <vz:form action="/action/report/ActivitySummaryReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Per</td><td><vz:select name="queryGroupBy" selectedValue="${param.queryGroupBy}"><vz:option value="0" text="Day"/><vz:option value="1" text="Week"/><vz:option value="2" text="Month"/></vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
