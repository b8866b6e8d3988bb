<%-- One print server from PrintServerEditAction: its settings and ACL (posted to PrintServerSaveAction)
     and its queues with their waiting counts, each leading to PrintQueueEditAction and PrintJobsViewAction. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.PrintSpoolerType,com.valvizo.types.MobileServiceType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="spoolers" value="<%= PrintSpoolerType.getSpoolers() %>"/>
<c:set var="mobileTypes" value="<%= MobileServiceType.getAll() %>"/>
<html>
<vz:head title="Print Server" usesjQuery="true"/>
<body>
<vz:header pageName="Print Server"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="printServerForm" action="/action/printserver/PrintServerSaveAction">
  <vz:contentHeader title="Print Server" includeSave="${allowSave}" includeDelete="${allowDelete && printServer.persistent}"/>
  <vz:input type="hidden" name="printServerKey" value="${printServer.persistent ? printServer.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="printServerName" value="${printServer.printServerName}"/></td></tr>
    <tr><td>Print spooler</td><td><vz:select name="printSpooler" selectedValue="${printServer.printSpoolerSafe.key}">
      <c:forEach var="s" items="${spoolers}"><vz:option value="${s.key}" text="${s.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Cloud printing</td><td><vz:select name="mobileServiceAccountKey" selectedValue="${printServer.mobileServiceAccountKey}"><vz:option value="0" text="None"/>
      <c:forEach var="m" items="${mobileTypes}"><vz:option value="${m.key}" text="${m.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Operating system</td><td><c:out value="${printServer.osName} ${printServer.osVersion}"/></td></tr>
    <tr><td>Show</td><td><label><input type="checkbox" name="showInactive" value="Y" ${printServer.displayOptions.showInactiveQueues ? 'checked' : ''}> inactive queues</label>
      <label><input type="checkbox" name="showHidden" value="Y" ${printServer.displayOptions.showHiddenQueues ? 'checked' : ''}> hidden queues</label></td></tr>
  </table>
  <c:if test="${allowGrant}">
  <h2>Administrators</h2>
  <label><input type="radio" name="permission" value="grantall" ${empty allowedList ? 'checked' : ''}> Every admin class with Agents access</label><br>
  <label><input type="radio" name="permission" value="denyall" ${empty allowedList ? '' : 'checked'}> Only these classes:</label>
  <c:forEach var="cls" items="${writeUsers}"><label><input type="checkbox" name="aclclasskey" value="${cls.key}" ${allowedList.contains(cls.key) ? 'checked' : ''}> <c:out value="${cls.className}"/></label> </c:forEach>
  <c:forEach var="cls" items="${readUsers}"><label><input type="checkbox" name="aclclasskey" value="${cls.key}" ${allowedList.contains(cls.key) ? 'checked' : ''}> <c:out value="${cls.className}"/></label> </c:forEach>
  </c:if>
  <c:if test="${printServer.persistent && allowSave}"><p><vz:button actionKey="configure" value="Save and Configure"/></p></c:if>
</vz:form>

<c:if test="${printServer.persistent}">
  <h2>Print Queues</h2>
  <table class="tableDataListing">
    <tr><th>Queue</th><th>Status</th><th>Users waiting</th><th>Jobs waiting</th><th>Pages waiting</th><th>Wait</th><th></th></tr>
    <c:forEach var="q" items="${printQueues}">
    <tr><td><a href="/action/PrintQueueEditAction?printServerKey=${q.printServerKey}&queueNo=${q.queueNo}"><c:out value="${q.queueName}"/></a></td>
      <td><c:out value="${q.printQueueState}"/></td>
      <td>${queueNoToUsersWaitingMap[q.queueNo]}</td><td>${queueNoToJobsWaitingMap[q.queueNo]}</td><td>${queueNoToPagesWaitingMap[q.queueNo]}</td>
      <td><c:out value="${queueNoToQueueStatusMap[q.queueNo].waitTimeForDisplay}"/></td>
      <td><a href="/action/PrintJobsViewAction?printServerKey=${q.printServerKey}&queueNo=${q.queueNo}">Print jobs</a></td></tr>
    </c:forEach>
  </table>
  <p><c:if test="${allowAddQueue}"><a href="/action/PrintQueueEditAction?printServerKey=${printServer.key}&queueNo=-1">Add Queue</a> | </c:if>
    <a href="/action/PrintJobsViewAction?printServerKey=${printServer.key}">All print jobs</a> |
    <a href="/action/LoadBalanceEditAction?printServerKey=${printServer.key}">Load balancing</a> |
    <a href="/action/printserver/PrintServerConfigAction?printServerKey=${printServer.key}">Configuration</a></p>
</c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
