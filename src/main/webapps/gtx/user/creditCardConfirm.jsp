<%-- Review of a credit card deposit (UserCreditCardConfirmAction): posts Add Value or Cancel to
     UserCreditCardDepositAction, which charges the card through the payment gateway. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Confirm Deposit" activeTab="3">
  <p>Purse <c:out value="${selectedPurseBalance.purseName}"/><br>
    Amount charged <c:out value="${totalCharge}"/>
    <c:if test="${maskedCardNumber != null}"><br>Card <c:out value="${maskedCardNumber}"/></c:if></p>
  <vz:form action="/action/user/UserCreditCardDepositAction">
    <vz:button actionKey="add_value" value="Add Value"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
