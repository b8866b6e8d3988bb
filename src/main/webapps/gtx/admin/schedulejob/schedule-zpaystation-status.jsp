<%-- ScheduleNetZcomStatusNotifyAction: the ReleaseStation status notification job (the stored one when the
     action hands none); posts to ScheduleZPayStationStatusConfigAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.valvizo.databean.ScheduledJobDataBean, com.valvizo.types.EntityType" %>
<% Object job = request.getAttribute("scheduleZPayStationStatus");
   if (job == null) job = new ScheduledJobDataBean().getScheduledJobByEntityType(EntityType.NetZcomEntity.getKey());
   request.setAttribute("job", job); %>
<html>
<vz:head title="Schedule ReleaseStation Status Notification" usesjQuery="true"/>
<body>
<vz:header pageName="Schedule ReleaseStation Status Notification"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Schedule ReleaseStation Status Notification"/>
  <vz:form action="/action/schedulejobs/ScheduleZPayStationStatusConfigAction">
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="scheduleZPayStationStatusName" value="${job.name}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="scheduleZPayStationStatusEmail" value="${job.email}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="scheduleZPayStationStatusPhone" value="${job.phoneNumber}"/></td></tr>
      <tr><td>Interval (ms)</td><td><vz:input name="scheduleZPayStationStatusInterval" value="${job.interval}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="scheduleZPayStationStatusActive" value="on" <c:if test="${job.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
