<%-- Scheduled quotas from ScheduledQuotasViewAction: each schedule with its class and purse, opening
     ScheduledQuotaEditAction; whether the nightly process applies them (ScheduledQuotasNightlyTaskAction). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Scheduled Quota" usesjQuery="true"/>
<body>
<vz:header pageName="Scheduled Quota"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Scheduled Quota"/>
  <p><a href="/action/scheduledquota/ScheduledQuotaEditAction">New scheduled quota</a></p>
  <table class="tableDataListing">
    <tr><th>Name</th><th>Class</th><th>Purse</th><th>Amount</th><th>Repeats</th><th>Active</th></tr>
    <c:forEach var="quota" items="${scheduledQuotaList}">
    <tr><td><a href="/action/scheduledquota/ScheduledQuotaEditAction?scheduledQuotaKey=${quota.key}"><c:out value="${quota.scheduleID}"/></a></td>
      <td><c:out value="${userClassMap[quota.classKey].className}"/></td><td><c:out value="${quota.purseName}"/></td>
      <td>${quota.quotaAmt}</td><td>${quota.repeatOptionType.name}</td><td>${quota.active}</td></tr>
    </c:forEach>
  </table>
  <vz:form action="/action/scheduledquota/ScheduledQuotasNightlyTaskAction">
    Apply scheduled quotas in the nightly process
    <vz:select name="nightlyScheduledQuota" selectedValue="${nightlyScheduledQuota ? 'Y' : 'N'}"><vz:option value="Y" text="Yes"/><vz:option value="N" text="No"/></vz:select>
    <vz:button actionKey="update" value="Update"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
