<%-- One cloud printing service account from MobileServiceEditAction (or MobileServiceSaveAction),
     posted to MobileServiceSaveAction: service, credentials, the print server and queue it feeds, and service settings. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.MobileServiceType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="serviceTypes" value="<%= MobileServiceType.getAll() %>"/>
<html>
<vz:head title="Cloud Printing Account" usesjQuery="true"/>
<body>
<vz:header pageName="Cloud Printing Account"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="mobileServiceForm" action="/action/mobileservice/MobileServiceSaveAction">
  <c:set var="s" value="${serviceAccount}"/>
  <vz:contentHeader title="Cloud Printing Account" includeSave="${allowSave}" includeDelete="${allowDelete && s.persistent}"/>
  <vz:input type="hidden" name="accountKey" value="${s.persistent ? s.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="accountID" value="${s.accountID}"/></td></tr>
    <tr><td>Reference</td><td><vz:input name="refNo" value="${s.refNo}"/></td></tr>
    <tr><td>Service</td><td><vz:select name="serviceType" selectedValue="${s.mobileServiceType.key}">
      <c:forEach var="t" items="${serviceTypes}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select>
      <label><input type="checkbox" name="isProduction" value="Y" ${s.isProd() ? 'checked' : ''}> production</label></td></tr>
    <tr><td>User name / password</td><td><vz:input name="serviceUsername" value="${s.serviceUsername}"/> <vz:input type="password" name="servicePassword" value="${s.servicePassword}"/></td></tr>
    <tr><td>Organisation subdomain</td><td><vz:input name="orgSubdomain" value="${s.orgSubdomain}"/></td></tr>
    <tr><td>Client ID / authorization</td><td><vz:input name="ePrintClientID" value="${s.clientID}"/> <vz:input name="ePrintAuthorization" value="${s.authBasic}"/></td></tr>
    <tr><td>Device / site / base URL</td><td><vz:input name="zPrintDeviceID" value="${s.deviceID}"/> <vz:input name="zPrintSiteID" value="${s.siteID}"/> <vz:input name="zPrintBaseURL" value="${s.baseURL}"/></td></tr>
    <tr><td>Print server / queue number</td><td><vz:input name="cloudMobilePrintServerNo" value="${s.mobileQueueServerNo}" size="4"/> <vz:input name="cloudMobilePrintQueueNo" value="${s.mobileServiceQueueNo}" size="4"/></td></tr>
  </table>
  <c:if test="${s.persistent}"><vz:button actionKey="copyServiceAction" value="Copy"/></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
