<%-- AccountSearchAndSelectAction: searches user accounts for a report field; choosing one (select)
     or cancel returns to the report with the chosen account in that field. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Select Account"/>
<body>
<vz:header pageName="Select Account"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Select Account"/>
  <vz:form action="/action/AccountSearchAndSelectAction">
    <table class="formLayout">
      <tr><td>Account ID</td><td><vz:input name="accountId" value="${searchData.accountId}"/></td></tr>
      <tr><td>Last name</td><td><vz:input name="lastName" value="${searchData.lastName}"/></td></tr>
      <tr><td>First name</td><td><vz:input name="firstName" value="${searchData.firstName}"/></td></tr>
      <tr><td>Card number</td><td><vz:input name="cardNo" value="${searchData.cardNo}"/></td></tr>
      <tr><td>Email</td><td><vz:input name="email" value="${searchData.email}"/></td></tr>
      <tr><td>Class</td><td><vz:select name="classKeyToFind"><vz:option value="-1" text="Any"/>
        <c:forEach var="userClass" items="${classList}"><vz:option value="${userClass.key}" text="${userClass.className}"/></c:forEach>
      </vz:select></td></tr>
    </table>
    <vz:button actionKey="search" value="Search"/> <vz:button actionKey="clear" value="Clear"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
  <c:if test="${searchHasBeenExecuted}">
  <table class="tableDataListing">
    <tr><th>Account ID</th><th>Name</th><th>Email</th></tr>
    <c:forEach var="account" items="${accountList}">
    <c:url var="selectUri" value="/action/AccountSearchAndSelectAction"><c:param name="select" value="${account.accountID}"/></c:url>
    <tr><td><a href="${selectUri}"><c:out value="${account.accountID}"/></a></td><td><c:out value="${account.fullName}"/></td><td><c:out value="${account.email}"/></td></tr>
    </c:forEach>
  </table>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
