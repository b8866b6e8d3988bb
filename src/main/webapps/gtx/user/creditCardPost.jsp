<%-- Hands a deposit to a gateway that collects the card details itself (UserCreditCardConfirmAction):
     a form of the gateway's parameters (postParameter) posted to its page (postUrl). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Add Value" activeTab="3">
  <p>Purse <c:out value="${selectedPurseBalance.purseName}"/>, amount charged <c:out value="${totalCharge}"/></p>
  <form method="post" action="<c:out value='${postUrl}'/>">
    <c:forEach var="entry" items="${postParameter}"><input type="hidden" name="<c:out value='${entry.key}'/>" value="<c:out value='${entry.value}'/>"></c:forEach>
    <input type="submit" value="Continue to payment">
  </form>
</u:userPage>
