<%-- NetZcomOfflineTransactionEditAction: one offline transaction; posts to NetZcomOfflineTransactionSaveAction (Retry, or Delete twice). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="netZcom Offline Transaction" usesjQuery="true"/>
<body>
<vz:header pageName="netZcom Offline Transaction"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="netZcom Offline Transaction"/>
  <vz:form action="/action/NetZcomOfflineTransactionSaveAction">
    <input type="hidden" name="zOfflineTransactionID" value="${NetZcomOfflineTransaction.transactionID}"/>
    <input type="hidden" name="secondDelete" value="${secondDelete}"/>
    <table class="formLayout">
      <tr><td>Transaction</td><td>${NetZcomOfflineTransaction.transactionID}</td></tr>
      <tr><td>Created</td><td><c:out value="${NetZcomOfflineTransaction.createdDate}"/></td></tr>
      <tr><td>Status</td><td><c:out value="${NetZcomOfflineTransaction.status.desc}"/></td></tr>
      <tr><td>Card number</td><td><vz:input name="zOfflineTransactionCardNumber" value="${NetZcomOfflineTransaction.cardNo}"/></td></tr>
      <tr><td>Amount</td><td><vz:input name="zOfflineTransactionAmount" value="${NetZcomOfflineTransaction.amount}"/></td></tr>
      <tr><td>Device ID</td><td><vz:input name="zOfflineTransactionDeviceID" value="${NetZcomOfflineTransaction.deviceID}"/></td></tr>
      <tr><td>Transaction number</td><td><vz:input name="zOfflineTransactionNumber" value="${NetZcomOfflineTransaction.transactionNo}"/></td></tr>
      <tr><td>Notes</td><td><vz:input name="zOfflineTransactionNotes" value="${NetZcomOfflineTransaction.notes}"/></td></tr>
    </table>
    <vz:saveButton includeSave="false" includeRetry="true" includeDelete="true"/>
  </vz:form>
  <p><a href="/action/NetZcomOfflineTransactionSearchAction">Back to the list</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
