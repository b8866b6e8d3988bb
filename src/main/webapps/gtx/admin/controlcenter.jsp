<%-- The Control Center home: what ControlCenterAction found that the signed-in admin may read.
     Each name leads to its edit action. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Control Center" usesjQuery="true"/>
<body>
<vz:header pageName="Control Center"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Control Center"/>

  <c:if test="${agentReadAccess}">
  <h2>Print Servers</h2>
  <table class="tableDataListing">
    <tr><th>Print server</th><th>Operating system</th><th>Java</th><th>Print queues</th></tr>
    <c:forEach var="server" items="${allPrintServers}">
    <tr><td><a href="/action/printserver/PrintServerEditAction?printServerKey=${server.key}"><c:out value="${server.value.printServerName}"/></a></td>
      <td><c:out value="${server.value.osName} ${server.value.osVersion}"/></td>
      <td><c:out value="${server.value.javaVersion}"/></td>
      <td><c:forEach var="queue" items="${serverQueuesData.getServerQueues(server.key)}" varStatus="s"><c:out value="${queue.queueName}"/><c:if test="${!s.last}">, </c:if></c:forEach></td></tr>
    </c:forEach>
  </table>
  <c:if test="${agentWriteAccess}"><p><a href="/action/printserver/PrintServerEditAction">Add Print Server</a></p></c:if>
  </c:if>

  <c:if test="${payPointReadAccess}">
  <h2>PayPoints</h2>
  <table class="tableDataListing">
    <tr><th>PayPoint</th></tr>
    <c:forEach var="payPoint" items="${payPointList}">
    <tr><td><a href="/action/paypoint/PayPointEditAction?payPointKey=${payPoint.key}"><c:out value="${payPoint.name}"/></a></td></tr>
    </c:forEach>
  </table>
  <c:if test="${payPointWriteAccess}"><p><a href="/action/paypoint/PayPointEditAction?payPointKey=-1">Add PayPoint</a></p></c:if>
  </c:if>

  <c:if test="${payStationReadAccess}">
  <h2>ReleaseStations</h2>
  <table class="tableDataListing">
    <tr><th>ReleaseStation</th></tr>
    <c:forEach var="station" items="${payStationList}">
    <tr><td><a href="/action/paypoint/PayStationEditAction?payStationKey=${station.key}"><c:out value="${station.accountID}"/></a></td></tr>
    </c:forEach>
  </table>
  <c:if test="${payStationWriteAccess}"><p><a href="/action/paypoint/PayStationEditAction?payStationKey=-1">Add ReleaseStation</a></p></c:if>
  </c:if>

  <c:if test="${webClientReadAccess}">
  <h2>Web Clients</h2>
  <table class="tableDataListing">
    <tr><th>Web Client</th><th>Description</th></tr>
    <c:forEach var="client" items="${clientSettingsList}">
    <tr><td><a href="/action/paypoint/ClientSettingsEditAction?clientSettingsKey=${client.key}"><c:out value="${client.accountID}"/></a></td>
      <td><c:out value="${client.description}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${webClientWriteAccess}"><p><a href="/action/paypoint/ClientSettingsEditAction?clientSettingsKey=-1">Add Web Client</a></p></c:if>
  </c:if>

  <c:if test="${copierReadAccess}">
  <h2>Payment Devices</h2>
  <table class="tableDataListing">
    <tr><th>Device</th><th>Type</th><th>IP address</th></tr>
    <c:forEach var="device" items="${netlinkList}">
    <tr><td><a href="/action/netlink/NetLinkEditAction?netLinkKey=${device.key}"><c:out value="${device.accountID}"/></a></td><td>NetLink</td><td><c:out value="${device.IP}"/></td></tr>
    </c:forEach>
    <c:forEach var="device" items="${netzcomList}">
    <tr><td><a href="/action/netzcom/NetZcomEditAction?netzcomKey=${device.key}"><c:out value="${device.accountID}"/></a></td><td>netZcom</td><td><c:out value="${device.IP}"/></td></tr>
    </c:forEach>
    <c:forEach var="device" items="${obvarenList}">
    <tr><td><a href="/action/obvaren/ObvarenEditAction?obvarenKey=${device.key}"><c:out value="${device.accountID}"/></a></td><td>Obvaren</td><td><c:out value="${device.IP}"/></td></tr>
    </c:forEach>
    <c:forEach var="device" items="${cpadList}">
    <tr><td><a href="/action/obvaren/CPadEditAction?cpadKey=${device.key}"><c:out value="${device.accountID}"/></a></td><td>C-Pad</td><td><c:out value="${device.IP}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${copierWriteAccess}"><p>Add <a href="/action/netlink/NetLinkEditAction?netLinkKey=-1">NetLink</a> |
    <a href="/action/netzcom/NetZcomEditAction?netzcomKey=-1">netZcom</a> | <a href="/action/obvaren/ObvarenEditAction?obvarenKey=-1">Obvaren</a> |
    <a href="/action/obvaren/CPadEditAction?cpadKey=-1">C-Pad</a></p></c:if>
  </c:if>

  <c:if test="${not empty mobileServiceAccounts}">
  <h2>Mobile Print Services</h2>
  <table class="tableDataListing">
    <tr><th>Service</th><th>User name</th></tr>
    <c:forEach var="account" items="${mobileServiceAccounts}">
    <tr><td><a href="/action/mobileservice/MobileServiceEditAction?accountKey=${account.key}"><c:out value="${account.mobileServiceType}"/></a></td>
      <td><c:out value="${account.serviceUsername}"/></td></tr>
    </c:forEach>
  </table>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
