<%-- PrintHammerStatusAction: how far the running print hammer (printHammerConfig) has got (printHammerStatus); Stop posts to PrintHammerStopAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Print Hammer Status" usesjQuery="true"/>
<body>
<vz:header pageName="Print Hammer Status"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Print Hammer Status"/>
  <p>Jobs printed: ${printHammerStatus.jobsPrinted}<c:if test="${not empty printHammerStatus.endTime}">; ends at ${printHammerStatus.endTime}</c:if></p>
  <p>Running ${printHammerConfig.duration} ${printHammerConfig.durationType.desc} (${printHammerConfig.printJobDurationType.desc}) of <c:out value="${printHammerConfig.spoolFileType.desc}"/>, pausing ${printHammerConfig.pauseBetweenJobs} milliseconds.</p>
  <table class="tableDataListing">
    <tr><th>Print queue</th><th>Jobs printed</th></tr>
    <c:forEach var="q" items="${printHammerStatus.unmodifiableQueueToJobsPrintedMap}"><tr><td><c:out value="${q.key.queueName}"/></td><td>${q.value}</td></tr></c:forEach>
  </table>
  <vz:form action="/action/printhammer/PrintHammerStopAction"><vz:button actionKey="stop" value="Stop"/></vz:form>
  <p><a href="/action/printhammer/PrintHammerStatusAction">Refresh</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
