<%-- Web Client sign-in: posts username and password (or a swiped card number, or the guest button)
     to UserLoginAction; links to sign up and to the lost password page. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.cache.CacheManager, com.valvizo.paypoint.WebClientCookieAccessor" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<% request.setAttribute("settings", CacheManager.getClientSettingsCache().getClientSettingsForLocationId(WebClientCookieAccessor.findLocation(request)));
   request.setAttribute("lostPasswordAllowed", CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowLostPasswordRequest()); %>
<u:userPage title="Sign In" activeTab="2">
  <vz:form action="/action/user/UserLoginAction">
    <c:if test="${settings.authType.hasQuota()}">
    <table class="formLayout">
      <tr><td>Login ID</td><td><vz:input name="username" value="${param.username}"/></td></tr>
      <tr><td>Password</td><td><vz:input type="password" name="password"/></td></tr>
    </table>
    <vz:button actionKey="sign_in" value="${empty settings.signInLabel ? 'Sign In' : settings.signInLabel}"/>
    </c:if>
    <c:if test="${settings.authType.hasCard()}">
    <p><c:out value="${empty settings.swipeYourCard ? 'Swipe your card' : settings.swipeYourCard}"/>
      <vz:input type="password" name="cardNumber"/></p>
    </c:if>
    <c:if test="${settings.authType.hasGuest()}">
    <vz:button actionKey="guest_login" value="${empty settings.guestLabel ? 'Guest' : settings.guestLabel}"/>
    </c:if>
    <vz:input type="hidden" name="jump" value="${param.jump}"/>
  </vz:form>
  <p><a href="/action/user/UserSignUpAction">Create an account</a>
  <c:if test="${lostPasswordAllowed}"> | <a href="/action/user/UserLostPasswordAction">Forgot your password?</a></c:if></p>
</u:userPage>
