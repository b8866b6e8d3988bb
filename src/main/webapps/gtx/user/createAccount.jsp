<%-- Sign-up (UserSignUpAction): posts the new account to UserCreateAccountAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Create Account">
  <vz:form action="/action/user/UserCreateAccountAction">
    <table class="formLayout">
      <tr><td>Login ID</td><td><vz:input name="accountId" value="${param.accountId}"/></td></tr>
      <tr><td>First Name</td><td><vz:input name="firstName" value="${param.firstName}"/></td></tr>
      <tr><td>Last Name</td><td><vz:input name="lastName" value="${param.lastName}"/></td></tr>
      <tr><td>Email</td><td><vz:input name="newEmail" value="${param.newEmail}"/></td></tr>
      <tr><td>Password</td><td><vz:input type="password" name="password"/></td></tr>
    </table>
    <vz:button actionKey="createAccount" value="Create Account"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
