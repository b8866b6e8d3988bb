<%-- One print queue from PrintQueueEditAction, posted to PrintQueueSaveAction: name, state, type, price
     sheet, auto-delete rule, expiry times, page counters, SNMP, banner pages, broadcast printers and ACL. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%  Map<String, PageCounterType> counters = new LinkedHashMap<String, PageCounterType>();
    counters.put("pcl345", PageCounterType.PCL345); counters.put("pcl6", PageCounterType.PCL6); counters.put("escP2", PageCounterType.ESC_P2);
    counters.put("ps", PageCounterType.POSTSCRIPT); counters.put("text", PageCounterType.TEXT); %>
<c:set var="counters" value="<%= counters %>"/>
<c:set var="states" value="<%= PrintQueueState.getAll() %>"/>
<c:set var="queueTypes" value="<%= QueueType.getAll() %>"/>
<c:set var="banners" value="<%= BannerPositionType.getAll() %>"/>
<c:set var="q" value="${printQueue}"/>
<html>
<vz:head title="Print Queue" usesjQuery="true"/>
<body>
<vz:header pageName="Print Queue"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="printQueueForm" action="/action/PrintQueueSaveAction">
  <vz:contentHeader title="Print Queue" includeSave="${allowSave}" includeCopy="${allowSave && q.queueNo != -1}" includeDelete="${allowDelete}"/>
  <p><a href="/action/printserver/PrintServerEditAction?printServerKey=${printServer.key}"><c:out value="${printServer.printServerName}"/></a> / <c:out value="${q.queueName}"/></p>
  <vz:input type="hidden" name="printServerKey" value="${printServer.key}"/>
  <vz:input type="hidden" name="queueNo" value="${q.queueNo}"/>
  <vz:input type="hidden" name="printServerName" value="${printServer.printServerName}"/>
  <vz:input type="hidden" name="secondDelete" value="${empty secondDelete ? 'N' : secondDelete}"/>
  <table class="formLayout">
    <tr><td>Queue name</td><td><vz:input name="queueName" value="${q.queueName}"/></td></tr>
    <tr><td>Driver</td><td><vz:input name="driverName" value="${q.driverName}"/></td></tr>
    <tr><td>Status</td><td><vz:select name="queueStatus" selectedValue="${q.printQueueState.value}">
      <c:forEach var="s" items="${states}"><vz:option value="${s.value}" text="${s.value}"/></c:forEach></vz:select></td></tr>
    <tr><td>Type</td><td><vz:select name="queueType" selectedValue="${q.queueType.key}">
      <c:forEach var="t" items="${queueTypes}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Price sheet</td><td><vz:select name="priceSheet" selectedValue="${q.priceSheetID}"><vz:option value="" text="(none)"/>
      <c:forEach var="p" items="${priceSheets}"><vz:option value="${p.key}" text="${p.name}"/></c:forEach></vz:select>
      <vz:button actionKey="saveAndViewPriceSheet" value="Save and Edit Price Sheet"/></td></tr>
    <tr><td>Auto-delete rule</td><td><vz:select name="autoDeleteRule" selectedValue="${q.autoDeleteQRuleKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="r" items="${rules}"><vz:option value="${r.key}" text="${r.name}"/></c:forEach></vz:select>
      <vz:button actionKey="saveAndViewQRule" value="Save and Edit Rule"/></td></tr>
    <tr><td>Notify by e-mail</td><td><vz:input name="emailNotifyStatusChange" value="${q.notifyAdmin}"/></td></tr>
    <tr><td>Delete unpaid jobs after</td><td><vz:input name="deleteUnpaidHours" value="${((q.jobExpiry - q.jobExpiry % 60) / 60).intValue()}" size="4"/> h
      <vz:input name="deleteUnpaidMinutes" value="${q.jobExpiry % 60}" size="3"/> min</td></tr>
    <tr><td>Delete partially paid jobs after</td><td><vz:input name="deletePartiallyPaidHours" value="${((q.partialPaidExpiry - q.partialPaidExpiry % 60) / 60).intValue()}" size="4"/> h
      <vz:input name="deletePartiallyPaidMinutes" value="${q.partialPaidExpiry % 60}" size="3"/> min</td></tr>
    <tr><td>Delete unclaimed jobs after</td><td><vz:input name="deleteUnclaimedHours" value="${((q.unclaimedExpiry - q.unclaimedExpiry % 60) / 60).intValue()}" size="4"/> h
      <vz:input name="deleteUnclaimedMinutes" value="${q.unclaimedExpiry % 60}" size="3"/> min</td></tr>
    <tr><td>Job history life span (hours)</td><td><vz:input name="jobHistoryLifeSpan" value="${q.jobHistoryLifeSpan}" size="5"/></td></tr>
    <tr><td>Operating cost per page</td><td><vz:input name="costPerPage" value="${q.operatingPageCost}" size="6"/></td></tr>
    <tr><td>Pages per minute</td><td><vz:input name="pagesPerMinute" value="${q.pagePerMinute}" size="4"/></td></tr>
    <tr><td>User ID adjustment (regex)</td><td><vz:input name="userIdAdjRegEx" value="${q.userIdAdjRegEx}"/></td></tr>
    <tr><td>Page counters</td><td><c:forEach var="pc" items="${counters}">
      <label><input type="checkbox" name="${pc.key}" value="Y" ${q.pageCounters.contains(pc.value) ? 'checked' : ''}> <c:out value="${pc.value.name}"/></label> </c:forEach></td></tr>
    <tr><td>Text lines per page</td><td><vz:input name="linesPerPage" value="${q.textLPP}" size="4"/></td></tr>
    <tr><td>Options</td><td>
      <label><input type="checkbox" name="freePrintsBypassStation" value="Y" ${q.freeSkipStation ? 'checked' : ''}> free prints bypass the ReleaseStation</label><br>
      <label><input type="checkbox" name="autoDeletedShowsStation" value="Y" ${q.showAutoDiscarded ? 'checked' : ''}> auto-deleted jobs show on the ReleaseStation</label><br>
      <label><input type="checkbox" name="useReverseDNS" value="Y" ${q.reverseDNS ? 'checked' : ''}> reverse DNS</label><br>
      <label><input type="checkbox" name="useSpoolfileUserName" value="Y" ${q.useSpoolUserName ? 'checked' : ''}> user name from the spool file</label><br>
      <label><input type="checkbox" name="autoDuplexJobs" value="Y" ${q.autoDuplexJobs ? 'checked' : ''}> duplex jobs</label><br>
      <label><input type="checkbox" name="detectAdobeBinary" value="Y" ${q.detectAdobeBinary ? 'checked' : ''}> detect Adobe binary</label><br>
      <label><input type="checkbox" name="useNotifyName" value="Y" ${q.useNotifyName ? 'checked' : ''}> Windows NotifyName</label><br>
      <label><input type="checkbox" name="useWindowsDocumentName" value="Y" ${q.useWindowsDocumentName ? 'checked' : ''}> Windows DocumentName</label><br>
      <label><input type="checkbox" name="useMachineName" value="Y" ${q.useMachineName ? 'checked' : ''}> machine name in notifications</label><br>
      <label><input type="checkbox" name="kmSecurePrint" value="Y" ${q.kmSecurePrint ? 'checked' : ''}> Konica Minolta secure print</label>
      <label><input type="checkbox" name="kmAutoRelease" value="Y" ${q.kmAutoRelease ? 'checked' : ''}> auto release</label></td></tr>
    <tr><td>Secure print vendor</td><td><vz:input name="securePRINT" value="${q.securePrintVendor}" size="3"/></td></tr>
    <tr><td>Printers (virtual queue)</td><td><c:forEach var="b" items="${broadcastQueues}">
      <label><input type="checkbox" name="broadcaseQueueKey" value="${b.printServerKey}-${b.queueNo}" ${q.attachedPrinters.contains(b.printServerKey.toString().concat('-').concat(b.queueNo.toString())) ? 'checked' : ''}> <c:out value="${b.queueName}"/></label> </c:forEach></td></tr>
    <tr><td>SNMP printer address</td><td><vz:input name="snmpIPAddress" value="${q.printerIpAddress}"/> port <vz:input name="snmpPort" value="${q.printerSNMPPort}" size="5"/>
      community <vz:input name="snmpCommunityName" value="${q.printerSNMPCommunityName}"/></td></tr>
    <tr><td>Banner page</td><td><vz:select name="bannerPosition" selectedValue="${q.bannerPosition.key}">
      <c:forEach var="b" items="${banners}"><vz:option value="${b.key}" text="${b.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>PCL banner</td><td><vz:textArea name="pclBannerContent" value="${q.pclBannerContent}" rows="3" cols="60"/></td></tr>
    <tr><td>PostScript banner</td><td><vz:textArea name="psBannerContent" value="${q.psBannerContent}" rows="3" cols="60"/></td></tr>
    <c:if test="${q.queueNo != -1}">
    <tr><td>Copy settings from</td><td><vz:select name="copySettings"><c:forEach var="o" items="${allQueues}">
      <vz:option value="${o.printServerKey},${o.queueNo}" text="${o.serverName} / ${o.queueName}"/></c:forEach></vz:select></td></tr>
    </c:if>
  </table>
  <h2>Administrators</h2>
  <label><input type="radio" name="permission" value="grantall" ${empty allowedList ? 'checked' : ''}> Every admin class with access to the print server</label><br>
  <label><input type="radio" name="permission" value="denyall" ${empty allowedList ? '' : 'checked'}> Only these classes:</label>
  <c:forEach var="cls" items="${adminClasses}"><label><input type="checkbox" name="aclclasskey" value="${cls.key}" ${allowedList.contains(cls.key) ? 'checked' : ''}> <c:out value="${cls.className}"/></label> </c:forEach>
  <c:if test="${q.queueNo != -1}"><p>
    <vz:button actionKey="saveAndViewPrinterCatalog" value="Save and Edit Catalog Entry"/>
    <vz:button actionKey="saveAndTogglePrintQueueHidden" value="${q.hidden ? 'Save and Show' : 'Save and Hide'}"/>
    <a href="/action/PrintJobsViewAction?printServerKey=${printServer.key}&queueNo=${q.queueNo}">Print jobs</a></p></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
