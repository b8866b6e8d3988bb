<%-- The load balancer queues of one print server from LoadBalanceEditAction, posted to LoadBalanceSaveAction:
     the selection type of each balancer, and for each balanced queue its rule and pages-per-minute adjustment;
     queues are added to and removed from a balancer, and page counters reset. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.LoadBalanceGroupType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="groupTypes" value="<%= LoadBalanceGroupType.getAll() %>"/>
<html>
<vz:head title="Load Balancing" usesjQuery="true"/>
<body>
<vz:header pageName="Load Balancing"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="loadBalanceForm" action="/action/LoadBalanceSaveAction">
  <vz:contentHeader title="Load Balancing: ${printServer.printServerName}" includeSave="${allowSave}"/>
  <vz:input type="hidden" name="printServerKey" value="${printServerKey}"/>
  <c:forEach var="lb" items="${sortedLoadBalancerPrintQueueList}">
  <h2><c:out value="${lb.queueName}"/></h2>
  <input type="hidden" name="loadBalanceGroupQueueNo" value="${lb.queueNo}">
  Select by <select name="loadBalanceGroupType"><c:forEach var="t" items="${groupTypes}"><option value="${t.key}" ${lb.loadBalanceGroupType.key == t.key ? 'selected' : ''}>${t.desc}</option></c:forEach></select>
  <a href="/action/LoadBalanceSaveAction?printServerKey=${printServerKey}&loadBalancerQueueNo=${lb.queueNo}&resetPPM=x">Reset page counters</a>
  <table class="tableDataListing">
    <tr><th>Queue</th><th>Rule</th><th>PPM adjustment</th><th>Wait</th><th></th></tr>
    <c:forEach var="g" items="${loadBalancerPrintQueueToLoadBalanceGroupListMap[lb]}">
    <tr><td><c:out value="${printQueueNoToPrintQueueMap[g.loadBalancedQueueNo].queueName}"/><input type="hidden" name="loadBalancerQueueNo" value="${lb.queueNo}"></td>
      <td><select name="queueNoCOLONqruleKey"><option value="${g.loadBalancedQueueNo}:-1">(none)</option>
        <c:forEach var="r" items="${qruleList}"><option value="${g.loadBalancedQueueNo}:${r.key}" ${g.qruleKey == r.key ? 'selected' : ''}><c:out value="${r.name}"/></option></c:forEach></select></td>
      <td><input name="ppmAdjust" value="${g.ppmAdjust}" size="4"></td>
      <td><c:out value="${printQueueNoToQueueStatusMap[g.loadBalancedQueueNo].waitTimeForDisplay}"/></td>
      <td><a href="/action/LoadBalanceSaveAction?printServerKey=${printServerKey}&loadBalancerQueueNo=${lb.queueNo}&loadBalancedQueueNo=${g.loadBalancedQueueNo}&removeFromGroup=x">remove</a></td></tr>
    </c:forEach>
  </table>
  </c:forEach>
</vz:form>
<c:forEach var="lb" items="${sortedLoadBalancerPrintQueueList}">
<vz:form action="/action/LoadBalanceSaveAction">
  <input type="hidden" name="printServerKey" value="${printServerKey}"><input type="hidden" name="loadBalancerQueueNo" value="${lb.queueNo}">
  Add to <c:out value="${lb.queueName}"/>: <select name="loadBalancedQueueNo"><c:forEach var="q" items="${availablePrintQueueList}"><option value="${q.queueNo}"><c:out value="${q.queueName}"/></option></c:forEach></select>
  <vz:button actionKey="addToGroup" value="Add"/>
</vz:form>
</c:forEach>
<c:if test="${empty sortedLoadBalancerPrintQueueList}"><p>This print server has no Load Balancer queues; set the type of a queue to Load Balancer first.</p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
