<%-- Second step of the user import (ImportUsersConfigureAction): the first rows of the uploaded CSV file
     (held in the session) and, for each account field, the column it comes from; ImportUsersAction then
     imports the file. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.cache.CacheManager" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="csv" value="${sessionScope.importUsersCSVFile}"/>
<% request.setAttribute("payMethods", CacheManager.getLicenseDataCache().getAllowedPayMethods()); %>
<html>
<vz:head title="Import Users" usesjQuery="true"/>
<body>
<vz:header pageName="Import Users"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import Users: Columns"/>
  <table class="tableDataListing">
    <tr><c:forEach var="column" items="${csv.header}"><th><c:out value="${column}"/></th></c:forEach></tr>
    <c:if test="${csv.rowCount > 0}"><c:forEach var="row" begin="0" end="${csv.rowCount > 10 ? 9 : csv.rowCount - 1}">
    <tr><c:forEach var="value" items="${csv.getRecord(row)}"><td><c:out value="${value}"/></td></c:forEach></tr>
    </c:forEach></c:if>
  </table>
  <vz:form action="/action/importusers/ImportUsersAction">
    <table class="formLayout">
      <c:forEach var="field" items="${['accountIdIndex:Login name','firstNameIndex:First name','lastNameIndex:Last name','emailIndex:Email','cardNoIndex:Card number','passwordIndex:Password','refNumIndex:Reference number','classNameIndex:Class','balanceIndex:Balance','siteIndex:Site','groupIndex:Group','regionIndex:Region','customerIndex:Customer','resellerIndex:Reseller','vendorIndex:Vendor','accessIndex:Access level']}">
      <c:set var="fieldName" value="${field.substring(0, field.indexOf(':'))}"/>
      <tr><td><c:out value="${field.substring(field.indexOf(':') + 1)}"/></td><td><vz:select name="${fieldName}"><vz:option value="noField" text="(none)"/>
        <c:forEach var="column" items="${csv.header}"><vz:option value="${column}" text="${column}"/></c:forEach></vz:select></td></tr>
      </c:forEach>
      <tr><td>Balance purse</td><td><vz:select name="purseIndex"><c:forEach var="method" items="${payMethods}"><vz:option value="${method.methodID}" text="${method.methodDesc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Default password</td><td><vz:input name="passwordDefault"/></td></tr>
      <tr><td>Default reference number</td><td><vz:input name="refNumDefault"/></td></tr>
      <tr><td>Default class</td><td><vz:select name="classDefault"><c:forEach var="cls" items="${classList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select></td></tr>
      <tr><td>Import</td><td><vz:select name="importType"><vz:option value="importAdd" text="Add new users only"/><vz:option value="importUpdate" text="Add and update users"/></vz:select></td></tr>
      <tr><td>Scheduled quotas</td><td><vz:select name="scheduleQuotas"><vz:option value="suppressScheduleQuotas" text="Do not run"/><vz:option value="runScheduleQuotas" text="Run for new members"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="submitAction" value="Import"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
