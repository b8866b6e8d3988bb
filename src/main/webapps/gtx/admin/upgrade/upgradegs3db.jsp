<%-- ConfigureGS3DatabaseAction: where the GS3 database is; Verify connects to it and counts what it holds. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.sql.DatabaseDriver" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="GS3 Database" usesjQuery="true"/>
<body>
<vz:header pageName="GS3 Database"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="GS3 Database"/>
  <vz:form action="/action/upgrade/ConfigureGS3DatabaseAction">
    <table class="formLayout">
      <tr><td>Database</td><td><vz:select name="driverClass" selectedValue="${upgradeContext.upgradeDBInfo.driver.driverClassName}">
        <c:forEach var="d" items="${DatabaseDriver.asList()}"><vz:option value="${d.driverClassName}" text="${d.displayName}"/></c:forEach></vz:select></td></tr>
      <tr><td>Server</td><td><vz:input name="server" value="${upgradeContext.upgradeDBInfo.server}"/></td></tr>
      <tr><td>Database name</td><td><vz:input name="database" value="${upgradeContext.upgradeDBInfo.database}"/></td></tr>
      <tr><td>Schema</td><td><vz:input name="schema" value="${upgradeContext.upgradeDBInfo.schema}"/></td></tr>
      <tr><td>User ID</td><td><vz:input name="userId" value="${upgradeContext.upgradeDBInfo.userId}"/></td></tr>
      <tr><td>Password</td><td><vz:input name="dbPassword" type="password" value=""/></td></tr>
      <tr><td>Oracle driver type</td><td><vz:input name="oracleDriver" value=""/> <label><input type="checkbox" name="oracleDbName" value="true"/>name is a service</label></td></tr>
    </table>
    <vz:button actionKey="verifyConnection" value="Verify"/>
  </vz:form>
  <vz:form action="/action/upgrade/UpgradeFromGS3Action">
    <vz:navButton includeNextButton="false" includePrevButton="true" includeCancelButton="true"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
