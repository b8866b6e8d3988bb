<%-- Receipt of a completed credit card deposit (creditCardTran, purseName, user). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Deposit Receipt" activeTab="3">
  <p>Account <c:out value="${user.accountID}"/><br>
    Purse <c:out value="${purseName}"/><br>
    Amount <c:out value="${creditCardTran.tranAmount}"/>, charged <c:out value="${creditCardTran.totalTranAmount}"/><br>
    Status <c:out value="${creditCardTran.processStatus.name}"/><br>
    Reference <c:out value="${creditCardTran.gatewayReferenceNumber}"/></p>
  <p><a href="/action/user/UserAccountViewAction">My Account</a></p>
</u:userPage>
