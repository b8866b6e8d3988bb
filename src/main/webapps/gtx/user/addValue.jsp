<%-- Add value by credit card (UserAddValueAction): the purse to fund, the amount and, when the
     gateway lets this site collect them (localCreditCardInfoCollection), the card details; posts to
     UserCreditCardConfirmAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<%@ page import="com.valvizo.types.CreditCardType" %>
<c:set var="cardTypes" value="<%= CreditCardType.getAll() %>"/>
<c:set var="purseNameField" value="${'$'}{PurseName}"/>
<u:userPage title="Add Value" activeTab="3">
  <c:forEach var="purse" items="${token.purseBalances.availablePurseBalances}">
  <c:if test="${purseKeyToPayPointPurseMap[purse.purseKey].addValueOption.key == 1}">
  <p><c:out value="${purse.purseName}"/>: <c:out value="${fn:replace(purseKeyToPayPointPurseMap[purse.purseKey].addValueInstructions, purseNameField, purse.purseName)}"/></p></c:if>
  </c:forEach>
  <vz:form action="/action/user/UserCreditCardConfirmAction">
    <table class="formLayout">
      <tr><td>Purse</td><td><select name="purseKey">
        <c:forEach var="purse" items="${token.purseBalances.availablePurseBalances}">
        <c:if test="${purseKeyToPayPointPurseMap[purse.purseKey] != null && purseKeyToPayPointPurseMap[purse.purseKey].addValueOption.key == 2}">
        <option value="${purse.purseKey}"><c:out value="${purse.purseName}"/> (<c:out value="${purse.balance}"/>)</option></c:if>
        </c:forEach></select></td></tr>
      <tr><td>Amount</td><td><vz:input name="depositValue" value="${param.depositValue}"/></td></tr>
      <c:if test="${localCreditCardInfoCollection}">
      <tr><td>Card Type</td><td><select name="cardType"><c:forEach var="type" items="${cardTypes}"><option value="${type.key}"><c:out value="${type.name}"/></option></c:forEach></select></td></tr>
      <tr><td>Card Number</td><td><vz:input name="cardNumber"/></td></tr>
      <tr><td>Security Code</td><td><vz:input name="cardIdNumber" size="4"/></td></tr>
      <tr><td>Expires (month / year)</td><td><vz:input name="cardExpiryMonth" size="2"/> / <vz:input name="cardExpiryYear" size="4"/></td></tr>
      <tr><td>First Name</td><td><vz:input name="cardFirstName" value="${param.cardFirstName}"/></td></tr>
      <tr><td>Last Name</td><td><vz:input name="cardLastName" value="${param.cardLastName}"/></td></tr>
      <tr><td>Address</td><td><vz:input name="address1" value="${param.address1}"/><br><vz:input name="address2" value="${param.address2}"/></td></tr>
      <tr><td>City</td><td><vz:input name="cardCity" value="${param.cardCity}"/></td></tr>
      <tr><td>State</td><td><vz:input name="cardState" value="${param.cardState}"/></td></tr>
      <tr><td>Zip Code</td><td><vz:input name="cardZip" value="${param.cardZip}"/></td></tr>
      <tr><td>Country</td><td><vz:input name="cardCountry" value="${empty param.cardCountry ? 'US' : param.cardCountry}"/></td></tr>
      <tr><td>Telephone</td><td><vz:input name="telephone" value="${param.telephone}"/></td></tr>
      </c:if>
      <tr><td></td><td><label><input type="checkbox" name="agreement" value="Y"> I accept the terms and conditions</label></td></tr>
    </table>
    <vz:button actionKey="next" value="Next"/>
  </vz:form>
</u:userPage>
