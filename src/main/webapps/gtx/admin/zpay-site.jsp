<%-- ZPaySiteEditAction: one site of a customer, with the prompts its printers show; posts to ZPaySiteSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Site" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Site"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Site"/>
  <vz:form action="/action/ZPaySiteSaveAction">
    <input type="hidden" name="zPaySiteKey" value="${zPaySite.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Site code</td><td><vz:input name="accountID" value="${zPaySite.accountID}"/></td></tr>
      <tr><td>Site name</td><td><vz:input name="zPaySiteNotes" value="${zPaySite.notes}"/></td></tr>
      <tr><td>Customer</td><td><vz:select name="zPaySiteCustomerKey" selectedValue="${zPaySite.customerKey}"><vz:option value="" text="None"/><c:forEach var="o" items="${zPayCustomers}"><vz:option value="${o.key}" text="${o.accountID}"/></c:forEach></vz:select></td></tr>
      <tr><td>Inherit customer printing options</td><td><input type="checkbox" name="zPaySiteInherit" value="on" <c:if test="${zPaySite.inheritCustomer}">checked</c:if>/></td></tr>
      <tr><td>First name</td><td><vz:input name="zPaySiteFirstName" value="${zPaySite.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPaySiteLastName" value="${zPaySite.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPaySitePhoneNumber" value="${zPaySite.phoneNumber}"/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPaySiteMobileNumber" value="${zPaySite.mobileNumber}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="zPaySiteEmail" value="${zPaySite.email}"/></td></tr>
      <tr><td>Printer select prompt</td><td><vz:input name="zPaySiteSelectPrinter" value="${zPaySite.selectPrinter}"/></td></tr>
      <tr><td>Guest login prompt</td><td><vz:input name="zPaySiteGuestLoginPrompt" value="${zPaySite.guestLoginPrompt}"/></td></tr>
      <tr><td>Release ID prompt</td><td><vz:input name="zPaySitePrintName" value="${zPaySite.printName}"/></td></tr>
      <tr><td>Release code prompt</td><td><vz:input name="zPaySitePassCode" value="${zPaySite.passCode}"/></td></tr>
      <tr><td>Latitude</td><td><vz:input name="zPaySiteLatitude" value="${zPaySite.latitude}"/></td></tr>
      <tr><td>Longitude</td><td><vz:input name="zPaySiteLongitude" value="${zPaySite.longitude}"/></td></tr>
      <tr><td>URL</td><td><vz:input name="zPaySiteURL" value="${zPaySite.url}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPaySiteActive" value="on" <c:if test="${zPaySite.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPaySite.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPaySiteSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
