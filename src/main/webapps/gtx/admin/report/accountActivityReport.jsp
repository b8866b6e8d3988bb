<%-- Account activity form (AccountActivityReportAction): activity per account in a date range. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Account Activity Report"/>
<body>
<vz:header pageName="Account Activity Report"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Account Activity Report"/>
  <vz:form action="/action/report/AccountActivityReportAction">
    <table class="formLayout">
      <%@ include file="/WEB-INF/jspf/reportDates.jspf" %>
      <tr><td>Active users only</td><td><input type="checkbox" name="activeUsers" value="Y"<c:if test="${not empty param.activeUsers}"> checked</c:if>></td></tr>
      <tr><td>Purses</td><td><vz:select name="purseKeys" multiple="true"><vz:option value="all" text="All"/>
        <c:forEach var="purse" items="${allPurses}"><vz:option value="${purse.key}" text="${purse.purseName}"/></c:forEach>
      </vz:select></td></tr>
      <tr><td>Group by</td><td><vz:select name="groupBy" selectedValue="${param.groupBy}"><vz:option value="6" text="User Class"/><vz:option value="2" text="Pay Method Type"/></vz:select></td></tr>
      <%@ include file="/WEB-INF/jspf/reportFormat.jspf" %>
    </table>
    <vz:button actionKey="runReport" value="Run Report"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
