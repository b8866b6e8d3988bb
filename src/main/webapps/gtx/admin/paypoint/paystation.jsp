<%-- One ReleaseStation from PayStationEditAction, posted to PayStationSaveAction: name, PayPoint, mode,
     branding, sign-in, timing, printer settings, card reader, options, and its black and white and colour queues. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="modes" value="<%= StationModeType.asList() %>"/>
<c:set var="views" value="<%= StationInitialViewType.asList() %>"/>
<c:set var="authTypes" value="<%= PayStationAuthenticationType.asCollection() %>"/>
<c:set var="printerSettingTypes" value="<%= StationPrinterSettingType.getAll() %>"/>
<c:set var="cardReaders" value="<%= CardReaderType.getAll() %>"/>
<html>
<vz:head title="ReleaseStation" usesjQuery="true"/>
<body>
<vz:header pageName="ReleaseStation"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="payStationForm" action="/action/paypoint/PayStationSaveAction">
  <c:set var="ps" value="${payStation}"/>
  <vz:contentHeader title="ReleaseStation" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="payStationKey" value="${ps.persistent ? ps.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="accountID" value="${ps.accountID}"/></td></tr>
    <tr><td>Description</td><td><vz:input name="description" value="${ps.description}"/></td></tr>
    <tr><td>PayPoint</td><td><vz:select name="payPointKey" selectedValue="${ps.payPointKey}">
      <c:forEach var="p" items="${payPointList}"><vz:option value="${p.key}" text="${p.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Mode</td><td><vz:select name="payStationMode" selectedValue="${ps.payStationMode.key}">
      <c:forEach var="m" items="${modes}"><vz:option value="${m.key}" text="${m.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>First screen</td><td><vz:select name="initialView" selectedValue="${ps.initialView.id}">
      <c:forEach var="v" items="${views}"><vz:option value="${v.id}" text="${v.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Branding</td><td><vz:select name="payStationBrandingKey" selectedValue="${ps.payStationBrandingKey}">
      <c:forEach var="b" items="${payStationBrandingMinimalList}"><vz:option value="${b.key}" text="${b.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Sign in</td><td><vz:select name="authType" selectedValue="${ps.authType.key}">
      <c:forEach var="a" items="${authTypes}"><vz:option value="${a.key}" text="${a.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Refresh / reset / restart (seconds)</td><td><vz:input name="refreshInterval" value="${ps.refreshInterval}" size="4"/>
      <vz:input name="resetTimeout" value="${ps.resetTimeout}" size="4"/> <vz:input name="restartTimeout" value="${ps.restartTimeout}" size="4"/></td></tr>
    <tr><td>Send black and white jobs</td><td><vz:select name="printerSettings" selectedValue="${ps.printerSettings.key}">
      <c:forEach var="s" items="${printerSettingTypes}"><vz:option value="${s.key}" text="${s.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Send colour jobs</td><td><vz:select name="colourPrinterSettings" selectedValue="${ps.colourPrinterSetting.key}">
      <c:forEach var="s" items="${printerSettingTypes}"><vz:option value="${s.key}" text="${s.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Card reader</td><td><vz:select name="cardReaderId" selectedValue="${ps.cardReaderId}"><vz:option value="" text="(none)"/>
      <c:forEach var="r" items="${cardReaders}"><vz:option value="${r.id}" text="${r.make} ${r.model}"/></c:forEach></vz:select>
      purse <vz:select name="cardReaderPurseKey" selectedValue="${ps.cardReaderPurseKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="p" items="${availablePurses}"><vz:option value="${p.key}" text="${classKeyToClassMap[p.classKey].className} - ${p.purseName}"/></c:forEach></vz:select></td></tr>
    <tr><td>Card reader settings</td><td><vz:textArea name="cardReaderSettings" value="${cardReaderSettingsParam.value}" rows="4" cols="50"/></td></tr>
    <tr><td>Card number pattern</td><td><vz:input name="cardRegEx" value="${ps.cardRegEx}"/></td></tr>
    <tr><td>Options</td><td>
      <label><input type="checkbox" name="allowJobDelete" value="Y" ${ps.allowDelete ? 'checked' : ''}> delete jobs</label>
      <label><input type="checkbox" name="allowRedirect" value="Y" ${ps.allowRedirect ? 'checked' : ''}> redirect jobs</label>
      <label><input type="checkbox" name="allowCopies" value="Y" ${ps.allowCopies ? 'checked' : ''}> change copies</label>
      <label><input type="checkbox" name="showPrintersUsed" value="Y" ${ps.showPrintersUsed ? 'checked' : ''}> show printers used</label>
      <label><input type="checkbox" name="showKeys" value="Y" ${ps.showKeys ? 'checked' : ''}> show keys</label><br>
      <label><input type="checkbox" name="showConfirmationScreen" value="Y" ${ps.showConfirmationScreen ? 'checked' : ''}> confirm payment</label>
      <label><input type="checkbox" name="onscreenKeyboard" value="Y" ${ps.onscreenKeyboard ? 'checked' : ''}> on-screen keyboard</label>
      <label><input type="checkbox" name="releaseCodeRequired" value="Y" ${ps.releaseCodeRequired ? 'checked' : ''}> release code required</label>
      <label><input type="checkbox" name="listPrinters" value="Y" ${ps.listPrinters ? 'checked' : ''}> list printers</label></td></tr>
  </table>
  <h2>Print queues</h2>
  <table class="tableDataListing">
    <tr><th>Queue</th><th>Black and white</th><th>Colour</th></tr>
    <c:forEach var="q" items="${allPrintQueueList}"><c:set var="qk" value="${q.printServerKey}-${q.queueNo}"/>
    <tr><td><c:out value="${q.serverName} / ${q.queueName}"/></td>
      <td><input type="checkbox" name="attachedBWQueueKey" value="${qk}" ${attachedBWQueueList.contains(qk) ? 'checked' : ''}></td>
      <td><input type="checkbox" name="attachedColourQueueKey" value="${qk}" ${attachedColourQueueList.contains(qk) ? 'checked' : ''}></td></tr>
    </c:forEach>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
