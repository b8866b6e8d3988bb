<%-- Control Center sign-in: posts username and password (and a jump target, when one was given)
     to AdminLoginAction; its messages show above the form. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Control Center Sign In" usesjQuery="true"/>
<body>
<div id="loginBox">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Control Center Sign In"/>
  <vz:messageArea/>
  <vz:form action="/action/AdminLoginAction">
    <table class="formLayout">
      <tr><td>Login name</td><td><vz:input name="username" value="${param.username}"/></td></tr>
      <tr><td>Password</td><td><vz:input type="password" name="password"/></td></tr>
    </table>
    <vz:input type="hidden" name="jump" value="${param.jump}"/>
    <vz:button actionKey="sign_in" value="Sign In"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
