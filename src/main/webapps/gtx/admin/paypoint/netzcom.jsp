<%-- One netZcom device from NetZcomEditAction, posted to NetZcomSaveAction: name, model, address,
     PayPoint, pay method, copier price line sheet, and its queues (black and white and colour). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="printerSettingTypes" value="<%= StationPrinterSettingType.getAll() %>"/>
<c:set var="deviceTypes" value="<%= NetZtouchDeviceType.getAll() %>"/>
<html>
<vz:head title="netZcom" usesjQuery="true"/>
<body>
<vz:header pageName="netZcom"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="netzcomForm" action="/action/netzcom/NetZcomSaveAction">
  <c:set var="d" value="${netzcom}"/>
  <vz:contentHeader title="netZcom" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="netzcomKey" value="${d.persistent ? d.key : -1}"/>
  <vz:input type="hidden" name="prevPayPoint" value="${d.payPointKey}"/>
  <vz:input type="hidden" name="prevCopierPriceLineSheet" value="${d.priceLineSheetID}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="accountID" value="${d.accountID}"/> <label><input type="checkbox" name="netZcomDeviceActive" value="Y" ${d.isActive() ? 'checked' : ''}> active</label></td></tr>
    <tr><td>Reference</td><td><vz:input name="refNo" value="${d.refNo}"/></td></tr>
    <tr><td>Model</td><td><vz:select name="deviceType" selectedValue="${d.deviceType.model}">
      <c:forEach var="t" items="${deviceTypes}"><vz:option value="${t.model}" text="${t.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Device ID</td><td><vz:input name="deviceID" value="${d.deviceID}"/></td></tr>
    <tr><td>IP address</td><td><vz:input name="ipAddress" value="${d.IP}"/> timeout <vz:input name="timeout" value="${d.timeout}" size="4"/></td></tr>
    <tr><td>MAC address / serial</td><td><vz:input name="netzcomMacAddress" value="${d.macAddress}"/> <vz:input name="netzcomSerialNumber" value="${d.serialNumber}"/></td></tr>
    <tr><td>Balance</td><td><vz:input name="netzcomBalance" value="${d.balance}"/></td></tr>
    <tr><td>Copier price line sheet</td><td><vz:select name="copierPriceLineSheetID" selectedValue="${d.priceLineSheetID}">
      <c:forEach var="s" items="${priceLineSheetList}"><vz:option value="${s.key}" text="${s.name}"/></c:forEach></vz:select>
      <vz:button actionKey="copierPricelineSheetChanged" value="Change Sheet"/></td></tr>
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
    <tr><td>Invalid card message</td><td><vz:input name="invalidCardSwipeMessage" value="${d.invalidCardSwipeMessage}"/></td></tr>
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
    <tr><th>Queue</th><th>Attached</th><th>Colour</th></tr>
    <c:forEach var="q" items="${allPrintQueueList}"><c:set var="qk" value="${q.printServerKey}-${q.queueNo}"/>
    <tr><td><c:out value="${q.serverName} / ${q.queueName}"/></td>
      <td><input type="checkbox" name="attachedQueueKey" value="${qk}" ${attachedQueueList.contains(qk) ? 'checked' : ''}></td>
      <td><input type="checkbox" name="attachedColourQueueKey" value="${qk}" ${attachedColourQueueList.contains(qk) ? 'checked' : ''}></td></tr>
    </c:forEach>
  </table>
  <table class="formLayout">
    <tr><td>Send colour jobs</td><td><vz:select name="colourPrinterSettings" selectedValue="${d.colourPrinterSetting.key}">
      <c:forEach var="s" items="${printerSettingTypes}"><vz:option value="${s.key}" text="${s.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Primary colour queue</td><td><vz:select name="primaryColourPrintQueueKey" selectedValue="${d.colorPrimaryPrintServerKey}-${d.colorPrimaryQueueNo}"><vz:option value="" text="(none)"/>
      <c:forEach var="q" items="${allPrintQueueList}"><vz:option value="${q.printServerKey}-${q.queueNo}" text="${q.serverName} / ${q.queueName}"/></c:forEach></vz:select></td></tr>
  </table>
  <c:if test="${not empty lastMessages}"><h2>Last messages</h2><p>${lastMessages}</p></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
