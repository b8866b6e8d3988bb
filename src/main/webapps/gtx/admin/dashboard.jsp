<%-- The dashboard: charts drawn in the browser from the dashboard data servlet (/dashboard/data), which
     answers the SystemMetrics and PrinterQueueSummary tables as Google Visualization data sources. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="hist" value="${empty param.hist ? 3 : param.hist}"/>
<html>
<vz:head title="Dashboard" usesjQuery="true"/>
<body>
<vz:header pageName="Dashboard"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Dashboard"/>
  <p>History: <c:forEach var="h" items="${[1, 3, 12, -1]}"><a href="/action/DashboardAction?hist=${h}">${h < 0 ? 'all' : h.toString().concat(' months')}</a> </c:forEach></p>
  <h2>System metrics</h2><div id="systemMetrics" style="height: 320px;"></div>
  <h2>Printer queues</h2><div id="printerQueueSummary" style="height: 320px;"></div>
  <p><a href="/dashboard/data?DataTable=SystemMetrics&hist=${hist}">System metrics data</a> | <a href="/dashboard/data?DataTable=PrinterQueueSummary&hist=${hist}">Printer queue data</a></p>
  <script type="text/javascript" src="https://www.gstatic.com/charts/loader.js"></script>
  <script type="text/javascript">
    google.charts.load('current', {packages: ['corechart', 'table']});
    google.charts.setOnLoadCallback(function() {
      new google.visualization.Query('/dashboard/data?DataTable=SystemMetrics&hist=${hist}').send(function(r) {
        if (!r.isError()) new google.visualization.LineChart(document.getElementById('systemMetrics')).draw(r.getDataTable(), {});
      });
      new google.visualization.Query('/dashboard/data?DataTable=PrinterQueueSummary&hist=${hist}').send(function(r) {
        if (!r.isError()) new google.visualization.Table(document.getElementById('printerQueueSummary')).draw(r.getDataTable(), {});
      });
    });
  </script>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
