<%-- ZPayCustomerEditAction: one customer; posts to ZPayCustomerSaveAction (Save, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Customer" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Customer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Customer"/>
  <vz:form action="/action/ZPayCustomerSaveAction">
    <input type="hidden" name="zPayCustomerKey" value="${zPayCustomer.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayCustomer.accountID}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="zPayCustomerFirstName" value="${zPayCustomer.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayCustomerLastName" value="${zPayCustomer.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayCustomerPhoneNumber" value="${zPayCustomer.phoneNumber}"/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayCustomerMobileNumber" value="${zPayCustomer.mobileNumber}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="zPayCustomerEmail" value="${zPayCustomer.email}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayCustomerNotes" value="${zPayCustomer.notes}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayCustomerActive" value="on" <c:if test="${zPayCustomer.active}">checked</c:if>/></td></tr>
      <tr><td>Print options</td><td><input type="checkbox" name="zPayCustomerPrintOption" value="on" <c:if test="${zPayCustomer.printOption}">checked</c:if>/></td></tr>
      <tr><td>Show login</td><td><input type="checkbox" name="zPayCustomerShowLogin" value="on" <c:if test="${zPayCustomer.showLogin}">checked</c:if>/></td></tr>
      <tr><td>User name label</td><td><vz:input name="zPayCustomerUserName" value="${zPayCustomer.userName}"/></td></tr>
      <tr><td>Password label</td><td><vz:input name="zPayCustomerPassword" value="${zPayCustomer.password}"/></td></tr>
      <tr><td>Login label</td><td><vz:input name="zPayCustomerLogin" value="${zPayCustomer.login}"/></td></tr>
      <tr><td>Logout label</td><td><vz:input name="zPayCustomerLogout" value="${zPayCustomer.logout}"/></td></tr>
      <tr><td>Guest login prompt</td><td><vz:input name="zPayCustomerGuestLoginPrompt" value="${zPayCustomer.guestLoginPrompt}"/></td></tr>
      <tr><td>Pass code option</td><td><input type="checkbox" name="zPayCustomerPassCodeOption" value="on" <c:if test="${zPayCustomer.passCodeOption}">checked</c:if>/></td></tr>
      <tr><td>Release ID prompt</td><td><vz:input name="zPayCustomerPrintName" value="${zPayCustomer.printName}"/></td></tr>
      <tr><td>Release code prompt</td><td><vz:input name="zPayCustomerPassCode" value="${zPayCustomer.passCode}"/></td></tr>
      <tr><td>Site select prompt</td><td><vz:input name="zPayCustomerSiteSelect" value="${zPayCustomer.siteSelectPrompt}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayCustomer.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayCustomerSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
