<%-- Printing usage form (PrintingUsageReportAction): printing per account in a date range, for some or all purses. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Printing Usage Report"/>
<body>
<vz:header pageName="Printing Usage Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Printing Usage Report"/>
  <vz:form action="/action/report/PrintingUsageReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Purses</td><td><vz:select name="purseKeys" multiple="true"><vz:option value="all" text="All"/>
        <c:forEach var="purse" items="${allPurses}"><vz:option value="${purse.key}" text="${purse.purseName}"/></c:forEach>
      </vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
