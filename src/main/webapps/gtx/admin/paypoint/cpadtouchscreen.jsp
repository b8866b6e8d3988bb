<%-- One C-Pad touchscreen from CPadEditAction, posted to CPadSaveAction: name, address, sign-in,
     peripheral, paper sizes and prices, PayPoint, pay method and its print queues. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="printerSettingTypes" value="<%= StationPrinterSettingType.getAll() %>"/>
<html>
<vz:head title="C-Pad" usesjQuery="true"/>
<body>
<vz:header pageName="C-Pad"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="cpadForm" action="/action/obvaren/CPadSaveAction">
  <c:set var="d" value="${cpad}"/>
  <vz:contentHeader title="C-Pad" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="cpadKey" value="${d.persistent ? d.key : -1}"/>
  <vz:input type="hidden" name="prevPayPoint" value="${d.payPointKey}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="accountID" value="${d.accountID}"/></td></tr>
    <tr><td>Reference</td><td><vz:input name="refNo" value="${d.refNo}"/></td></tr>
    <tr><td>Device ID</td><td><vz:input name="deviceID" value="${d.deviceID}"/></td></tr>
    <tr><td>IP address</td><td><vz:input name="ipAddress" value="${d.IP}"/> timeout <vz:input name="timeout" value="${d.timeout}" size="4"/></td></tr>
    <tr><td>Sign in</td><td>card <vz:input name="loginCard" value="${d.loginCard}"/>
      <label><input type="checkbox" name="loginUser" value="Y" ${d.loginUser ? 'checked' : ''}> user name</label>
      <label><input type="checkbox" name="numericUser" value="Y" ${d.numericUser ? 'checked' : ''}> numeric user</label>
      <label><input type="checkbox" name="numericCode" value="Y" ${d.numericCode ? 'checked' : ''}> numeric code</label></td></tr>
    <tr><td>Peripheral</td><td><vz:input name="peripheralType" value="${d.peripheralType}"/> <vz:input name="peripheralAddress" value="${d.peripheralAddress}"/>
      <vz:input name="peripheralInterface" value="${d.peripheralInterface}"/></td></tr>
    <tr><td>Allow</td><td><c:forEach var="o" items="${['letterAllowed','legalAllowed','a4Allowed','a3Allowed','scanAllowed','faxAllowed','duplex']}">
      <label><input type="checkbox" name="${o}" value="Y" ${d[o] ? 'checked' : ''}> ${o}</label> </c:forEach>
      <label><input type="checkbox" name="monochrome" value="Y" ${d.monochrome ? '' : 'checked'}> colour</label></td></tr>
    <c:forEach var="p" items="${['letterMono','letterMonoDuplex','letterColor','letterColorDuplex','legalMono','legalMonoDuplex','legalColor','legalColorDuplex','scanAny','faxAny']}"><tr><td>${p}</td><td><vz:input name="${p}" value="${d[p]}" size="6"/></td></tr></c:forEach>
    <tr><td>PayPoint</td><td><vz:select name="payPointKey" selectedValue="${d.payPointKey}">
      <c:forEach var="p" items="${payPointList}"><vz:option value="${p.key}" text="${p.name}"/></c:forEach></vz:select>
      <vz:button actionKey="paypointChanged" value="Change PayPoint"/><c:if test="${allowPayPointRead}"> <vz:button actionKey="editPayPoint" value="Save and Edit PayPoint"/></c:if></td></tr>
    <tr><td>Pay method</td><td><vz:select name="payMethodKey" selectedValue="${d.payMethod.methodID}"><vz:option value="" text="(choose)"/>
      <c:forEach var="m" items="${allowedPayMethods}"><vz:option value="${m.methodID}" text="${m.methodDesc}"/></c:forEach></vz:select>
      <label><input type="checkbox" name="allowCredit" value="Y" ${d.allowCredit ? 'checked' : ''}> allow credit (quota)</label></td></tr>
    <tr><td>Passthrough</td><td><label><input type="checkbox" name="passthrough" value="Y" ${d.passthroughMode ? 'checked' : ''}> passthrough mode</label>
      purse <vz:select name="readerPurse" selectedValue="${d.purseKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="p" items="${availablePurses}"><vz:option value="${p.key}" text="${classKeyToClassMap[p.classKey].className} - ${p.purseName}"/></c:forEach></vz:select></td></tr>
    <tr><td>Card number pattern</td><td><vz:input name="cardRegEx" value="${d.cardRegEx}"/></td></tr>
  </table>
  <h2>Print queues</h2>
  <table class="formLayout">
    <tr><td>Send jobs</td><td><vz:select name="printerSettings" selectedValue="${d.printerSettings.key}">
      <c:forEach var="s" items="${printerSettingTypes}"><vz:option value="${s.key}" text="${s.desc}"/></c:forEach></vz:select>
      <label><input type="checkbox" name="allJobs" value="Y" ${d.listAllJobs ? 'checked' : ''}> list all jobs</label></td></tr>
    <tr><td>Primary queue</td><td><vz:select name="primaryPrintQueueKey" selectedValue="${d.primaryPrintServerKey}-${d.primaryQueueNo}"><vz:option value="" text="(none)"/>
      <c:forEach var="q" items="${allPrintQueueList}"><vz:option value="${q.printServerKey}-${q.queueNo}" text="${q.serverName} / ${q.queueName}"/></c:forEach></vz:select></td></tr>
  </table>
  <table class="tableDataListing">
    <tr><th>Queue</th><th>Attached</th></tr>
    <c:forEach var="q" items="${allPrintQueueList}"><c:set var="qk" value="${q.printServerKey}-${q.queueNo}"/>
    <tr><td><c:out value="${q.serverName} / ${q.queueName}"/></td>
      <td><input type="checkbox" name="attachedQueueKey" value="${qk}" ${attachedQueueList.contains(qk) ? 'checked' : ''}></td></tr>
    </c:forEach>
  </table>
  <c:if test="${not empty lastMessages}"><h2>Last messages</h2><p>${lastMessages}</p></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
