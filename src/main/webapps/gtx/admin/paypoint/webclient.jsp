<%-- One Web Client profile from ClientSettingsEditAction, posted to ClientSettingsSaveAction: name,
     PayPoint, branding, mode, sign-in and payment options, subnets, prompts and texts, and its print queues. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<c:set var="modes" value="<%= WebClientModeType.getAll() %>"/>
<c:set var="authorities" value="<%= ClientPrintJobAuthorityType.getAll() %>"/>
<c:set var="rememberOptions" value="<%= RememberMeOptionType.getAll() %>"/>
<html>
<vz:head title="Web Client" usesjQuery="true"/>
<body>
<vz:header pageName="Web Client"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="webClientForm" action="/action/paypoint/ClientSettingsSaveAction">
  <c:set var="cs" value="${clientSettings}"/>
  <vz:contentHeader title="Web Client" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="clientSettingsKey" value="${cs.persistent ? cs.key : -1}"/>
  <vz:input type="hidden" name="prevPayPoint" value="${cs.payPointKey}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${cs.accountID}"/></td></tr>
    <tr><td>Description</td><td><vz:input name="description" value="${cs.description}"/></td></tr>
    <tr><td>PayPoint</td><td><vz:select name="payPointKey" selectedValue="${cs.payPointKey}">
      <c:forEach var="p" items="${payPointList}"><vz:option value="${p.key}" text="${p.name}"/></c:forEach></vz:select>
      <c:if test="${allowPayPointRead}"><vz:button actionKey="editPayPoint" value="Save and Edit PayPoint"/></c:if></td></tr>
    <tr><td>Branding</td><td><vz:select name="clientBrandingKey" selectedValue="${cs.clientBrandingKey}">
      <c:forEach var="b" items="${allBrandings}"><vz:option value="${b.key}" text="${b.name}"/></c:forEach></vz:select>
      <c:if test="${allowBrandingRead}"><vz:button actionKey="editBranding" value="Save and Edit Branding"/></c:if></td></tr>
    <tr><td>Mode</td><td><vz:select name="mode" selectedValue="${cs.clientMode.key}">
      <c:forEach var="m" items="${modes}"><vz:option value="${m.key}" text="${m.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Print job authority</td><td><vz:select name="printJobAuthority" selectedValue="${cs.printJobAuthority.key}">
      <c:forEach var="a" items="${authorities}"><vz:option value="${a.key}" text="${a.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Sign in with</td><td><c:set var="ak" value="${cs.authType.key}"/>
      <label><input type="checkbox" name="authQuota" value="Y" ${fn:contains('QBAD', ak) ? 'checked' : ''}> account</label>
      <label><input type="checkbox" name="authGuest" value="Y" ${fn:contains('GBAE', ak) ? 'checked' : ''}> guest</label>
      <label><input type="checkbox" name="authCard" value="Y" ${fn:contains('CADE', ak) ? 'checked' : ''}> card</label>
      remember <vz:select name="rememberMeOption" selectedValue="${cs.rememberMeOption.key}">
      <c:forEach var="r" items="${rememberOptions}"><vz:option value="${r.key}" text="${r.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Pay at</td><td><c:set var="lk" value="${cs.paymentLocation.key}"/>
      <label><input type="checkbox" name="locWorkStation" value="Y" ${fn:contains('WB', lk) ? 'checked' : ''}> workstation</label>
      <label><input type="checkbox" name="locPayStation" value="Y" ${fn:contains('PB', lk) ? 'checked' : ''}> ReleaseStation</label></td></tr>
    <tr><td>Session timeout (minutes)</td><td><vz:input name="loginSessionTimeout" value="${cs.loginSessionTimeout > 0 ? cs.loginSessionTimeout : ''}" size="4"/></td></tr>
    <tr><td>Options</td><td><c:forEach var="f" items="defaultProfile:defaultProfile,autoLogoutOnClose:autoLogoutOnClose,showMyAccountTab:showMyAccountTab,showPrintJobHistory:showPrintJobHistory,showTransactionHistory:showTransactionHistory,showPrinterDirectory:showPrinterDirectory,hideClearTitles:hideClearTitles,showAccountSummary:showAccountSummary,showDownloadWebClient:showDownloadWebClient,hideCancelJobs:hideCancelJobs,hideSelectAll:hideSelectAll,hidePricesAndBalances:hidePricesAndBalances,requireGuestReleaseCode:requireGuestReleaseCode,linkMobileHidden:linkMobileHidden,allowRedirection:allowRedirect">
      <label><input type="checkbox" name="${fn:substringBefore(f, ':')}" value="Y" ${cs[fn:substringAfter(f, ':')] ? 'checked' : ''}> ${fn:substringBefore(f, ':')}</label> </c:forEach></td></tr>
    <tr><td>Subnets</td><td><c:forEach var="s" items="${cs.subnets.subnets}">
      <input name="subnetIp" value="${s.ip}">/<input name="subnetCidr" value="${s.cidr}" size="2"><br></c:forEach>
      <input name="subnetIp" value="">/<input name="subnetCidr" value="" size="2"></td></tr>
    <c:forEach var="t" items="clientTitle:clientTitle,signInLabel:signInLabel,payPrintLabel:payPrintLabel,payAtStationLabel:payAtStationLabel,updateJobsLabel:updateJobsLabel,cancelLabel:cancelLabel,closeLabel:closeLabel,guestLabel:guestLabel,releaseUserLabel:releaseUserLabel,releaseCodeLabel:releaseCodeLabel,cardSwipeLabel:swipeYourCard,invalidLoginMessage:invalidLoginMsg,summaryMessage:summaryMsg,jobSentMessage:jobSentMessage,jobSentMessageBody:jobSentMessageBody,loginInstructions:loginInstructions,guestInstructions:guestInstructions,pageFooter:pageFooter,printerDirectoryFooter:printerDirectoryFooter,printJobsFooter:printJobsFooter,accountFooter:accountFooter">
    <tr><td>${fn:substringBefore(t, ':')}</td><td><vz:input name="${fn:substringBefore(t, ':')}" value="${cs[fn:substringAfter(t, ':')]}"/></td></tr></c:forEach>
  </table>
  <h2>Print queues</h2>
  <table class="tableDataListing">
    <tr><th>Queue</th><th>Attached</th></tr>
    <c:forEach var="q" items="${allPrintQueueList}"><c:set var="qk" value="${q.printServerKey}-${q.queueNo}"/>
    <tr><td><c:out value="${q.serverName} / ${q.queueName}"/></td>
      <td><input type="checkbox" name="attachedQueueKey" value="${qk}" ${attachedQueueList.contains(qk) ? 'checked' : ''}></td></tr>
    </c:forEach>
  </table>
  <p>Copy settings from <vz:select name="copySettingsKey"><vz:option value="" text="(choose)"/>
    <c:forEach var="o" items="${clientSettingsAccountsList}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select>
    <vz:button actionKey="copySettings" value="Copy"/></p>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
