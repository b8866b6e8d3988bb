<%-- ZPayResellerEditAction: one reseller; posts to ZPayResellerSaveAction (Save, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="ValviZo Cloud Reseller" usesjQuery="true"/>
<body>
<vz:header pageName="ValviZo Cloud Reseller"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="ValviZo Cloud Reseller"/>
  <vz:form action="/action/ZPayResellerSaveAction">
    <input type="hidden" name="zPayCustKey" value="${zPayReseller.key}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="accountID" value="${zPayReseller.accountID}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="zPayResellerFirstName" value="${zPayReseller.firstName}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="zPayResellerLastName" value="${zPayReseller.lastName}"/></td></tr>
      <tr><td>Phone</td><td><vz:input name="zPayResellerPhoneNumber" value="${zPayReseller.phoneNumber}"/></td></tr>
      <tr><td>Mobile</td><td><vz:input name="zPayResellerMobileNumber" value="${zPayReseller.mobileNumber}"/></td></tr>
      <tr><td>E-mail</td><td><vz:input name="zPayResellerEmail" value="${zPayReseller.email}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zPayResellerNotes" value="${zPayReseller.notes}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="zPayResellerActive" value="on" <c:if test="${zPayReseller.active}">checked</c:if>/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete and zPayReseller.key != -1}"/>
  </vz:form>
  <p><a href="/action/ZPayResellerSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
