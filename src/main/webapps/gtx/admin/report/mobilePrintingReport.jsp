<%-- Mobile printing form (MobilePrintingReportAction): mobile print jobs in a date range. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Mobile Printing Jobs"/>
<body>
<vz:header pageName="Mobile Printing Jobs"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Mobile Printing Jobs"/>
  <vz:form action="/action/report/MobilePrintingReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Mobile user id</td><td><vz:input name="LinkKey"/></td></tr>
      <tr><td>Release code</td><td><vz:input name="passwd"/></td></tr>
      <tr><td>Print server key</td><td><vz:input name="PrintServer"/></td></tr>
      <tr><td>Print queue number</td><td><vz:input name="PrintQueue"/></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
