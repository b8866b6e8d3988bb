<%-- PrintHammerSetupAction: the online print queues (serverQueuesData) and spool files (spoolFileTypes) to send test jobs with; posts to PrintHammerStartAction. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Print Hammer" usesjQuery="true"/>
<body>
<vz:header pageName="Print Hammer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Print Hammer"/>
  <vz:form action="/action/printhammer/PrintHammerStartAction">
    <table class="formLayout">
      <tr><td>Print queues</td><td><c:forEach var="serverKey" items="${serverQueuesData.serverKeys}"><c:forEach var="sq" items="${serverQueuesData.getServerQueues(serverKey)}">
        <label><input type="checkbox" name="selectedPrintQueues" value="${sq.printServerKey},${sq.queueNo}"/><c:out value="${sq.printServerName}: ${sq.queueName}"/></label><br/></c:forEach></c:forEach></td></tr>
      <tr><td>Spool file</td><td><vz:select name="spoolFileType" selectedValue=""><c:forEach var="t" items="${spoolFileTypes}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Run for</td><td><vz:input name="hammerDuration" value="10"/> <vz:select name="printDurationType" selectedValue="job"><c:forEach var="t" items="${PrintHammerDurationType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select>
        <vz:select name="jobNumberType" selectedValue="total"><c:forEach var="t" items="${PrintHammerPrintJobDurationType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Pause between jobs (milliseconds)</td><td><vz:input name="pauseBetweenJobs" value="1"/></td></tr>
    </table>
    <vz:button actionKey="start" value="Start"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
