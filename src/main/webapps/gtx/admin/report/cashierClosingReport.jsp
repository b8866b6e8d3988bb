<%-- Cashier closing report form (CashierReportSubAction): the signed-in cashier's own journal in a date range. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Cashier Closing Report"/>
<body>
<vz:header pageName="Cashier Closing Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Cashier Closing Report"/>
  <vz:form action="/action/report/CashierReportSubAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Cashier</td><td><c:out value="${loggedInUserToken.valviZoUser.accountID}"/></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
