<%-- New password for a lost password key (UserLostPasswordConfirmAction, targetUser): posts the key
     and the password to UserResetLostPasswordAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Reset Password">
  <p>Account <c:out value="${targetUser.accountID}"/></p>
  <vz:form action="/action/user/UserResetLostPasswordAction">
    <vz:input type="hidden" name="key" value="${param.key}"/>
    <table class="formLayout">
      <tr><td>New Password</td><td><vz:input type="password" name="password"/></td></tr>
      <tr><td>New Password Again</td><td><vz:input type="password" name="passwordAgain"/></td></tr>
    </table>
    <vz:button actionKey="save" value="Save"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
