<%-- ZPayDeviceEditAction: one printer and where it belongs; posts to ZPayDeviceSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<jsp:useBean id="zPayResellers" class="com.valvizo.databean.ZPayResellerDataBean"/>
<jsp:useBean id="zPayCustomers" class="com.valvizo.databean.ZPayCustomerDataBean"/>
<jsp:useBean id="zPayRegions" class="com.valvizo.databean.ZPayRegionDataBean"/>
<jsp:useBean id="zPayGroups" class="com.valvizo.databean.ZPayGroupDataBean"/>
<jsp:useBean id="zPaySites" class="com.valvizo.databean.ZPaySiteDataBean"/>
<jsp:useBean id="zPayVendors" class="com.valvizo.databean.ZPayVendorDataBean"/>
<jsp:useBean id="zPayModels" class="com.valvizo.databean.ZPayModelDataBean"/>
<html>
<vz:head title="ValviZo Cloud Printer" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Printer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Printer"/>
  <vz:form action="/action/ZPayDeviceSaveAction">
    <input type="hidden" name="zPayDeviceKey" value="${zPayDevice.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayDevice.accountID}"/></td></tr>
      <tr><td>Printer name</td><td><vz:input name="zPayDeviceNotes" value="${zPayDevice.notes}"/></td></tr>
      <tr><td>MAC address</td><td><vz:input name="zPayDeviceMac" value="${zPayDevice.macAddress}"/></td></tr>
      <tr><td>Serial</td><td><vz:input name="zPayDeviceSerial" value="${zPayDevice.serial}"/></td></tr>
      <tr><td>Reseller</td><td><vz:select name="zPayDeviceResellerKey" selectedValue="${zPayDevice.resellerKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayResellers.allZPayResellers}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Customer</td><td><vz:select name="zPayDeviceCustomerKey" selectedValue="${zPayDevice.customerKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayCustomers.allZPayCustomers}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Region</td><td><vz:select name="zPayDeviceRegionKey" selectedValue="${zPayDevice.regionKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayRegions.allZPayRegions}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Group</td><td><vz:select name="zPayDeviceGroupKey" selectedValue="${zPayDevice.groupKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayGroups.allZPayGroups}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Site</td><td><vz:select name="zPayDeviceSiteKey" selectedValue="${zPayDevice.siteKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPaySites.allZPaySites}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Vendor</td><td><vz:select name="zPayDeviceVendorKey" selectedValue="${zPayDevice.vendorKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayVendors.allZPayVendors}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Model</td><td><vz:select name="zPayDeviceModelID" selectedValue="${zPayDevice.modelKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayModels.allZPayModels}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Latitude</td><td><vz:input name="zPayDeviceLatitude" value="${zPayDevice.latitude}"/></td></tr>
      <tr><td>Longitude</td><td><vz:input name="zPayDeviceLongitude" value="${zPayDevice.longitude}"/></td></tr>
      <tr><td>Mobile print queue number (-1: none)</td><td><vz:input name="deviceMobilePrintQueueNo" value="${zPayDevice.mobileServiceQueueNo}"/></td></tr>
      <tr><td>PDF output only</td><td><input type="checkbox" name="zPayDevicePdfOutputOnly" value="on" <c:if test="${zPayDevice.pdfOutputOnly}">checked</c:if>/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayDeviceActive" value="on" <c:if test="${zPayDevice.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayDevice.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayDeviceSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
