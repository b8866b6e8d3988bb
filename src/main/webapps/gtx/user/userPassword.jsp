<%-- Password change (UserEditPasswordAction): posts to UserSavePasswordAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Change Password" activeTab="3">
  <vz:form action="/action/user/UserSavePasswordAction">
    <table class="formLayout">
      <tr><td>Current Password</td><td><vz:input type="password" name="oldPassword"/></td></tr>
      <tr><td>New Password</td><td><vz:input type="password" name="password"/></td></tr>
      <tr><td>New Password Again</td><td><vz:input type="password" name="passwordAgain"/></td></tr>
    </table>
    <vz:button actionKey="save" value="Save"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
