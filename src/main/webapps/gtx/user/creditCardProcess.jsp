<%-- Status of a credit card deposit (UserCreditCardCheckStatusAction): the transaction and its
     state; while the gateway may still post back (recheckStatus) the page checks again. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Deposit Status" activeTab="3">
  <c:if test="${transaction != null}">
  <p>Deposit of <c:out value="${transaction.tranAmount}"/> to <c:out value="${purseName}"/>:
    <b><c:out value="${transaction.processStatus.name}"/></b>
    <c:if test="${not empty transaction.gatewayMessage}">(<c:out value="${transaction.gatewayMessage}"/>)</c:if></p>
  </c:if>
  <c:if test="${recheckStatus}">
  <p><a href="/action/user/UserCreditCardCheckStatusAction?ccTranNum=${ccTranNum}&retry=${retry + 1}">Check again</a></p>
  </c:if>
  <p><a href="/action/user/UserAccountViewAction">My Account</a></p>
</u:userPage>
