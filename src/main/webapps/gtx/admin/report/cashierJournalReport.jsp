<%-- Cashier journal report form (CashierReportAction): deposits and closeouts of every cashier in a date range. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Cashier Journal Report"/>
<body>
<vz:header pageName="Cashier Journal Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Cashier Journal Report"/>
  <vz:form action="/action/report/CashierReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
