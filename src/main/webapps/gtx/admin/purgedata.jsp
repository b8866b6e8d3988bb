<%-- PurgeDataAction: removes users, print jobs or transactions older than a date, or the inactive users (inactiveUserCount of them). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Purge Records" usesjQuery="true"/>
<body>
<vz:header pageName="Purge Records"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Purge Records"/>
  <vz:form action="/action/PurgeDataAction">
    <table class="formLayout">
      <tr><td>Older than (MM/DD/YYYY)</td><td><vz:input name="purgeDate" value="${param.purgeDate}"/></td></tr>
      <tr><td>Purge</td><td><label><input type="checkbox" name="purgeUsers" value="on"/>users</label>
        <label><input type="checkbox" name="purgePrintJobs" value="on"/>print jobs</label>
        <label><input type="checkbox" name="pureTransactions" value="on"/>transactions</label></td></tr>
      <tr><td>Inactive users</td><td><label><input type="checkbox" name="purgeInactiveUsers" value="on"/>purge the ${inactiveUserCount} inactive users</label></td></tr>
    </table>
    <vz:button actionKey="purgeData" value="Purge"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
