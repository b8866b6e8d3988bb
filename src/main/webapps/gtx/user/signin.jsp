<%-- Web Client sign-in: posts username and password (or a swiped card number, or the guest button)
     to UserLoginAction; links to sign up (when the PayPoint allows self-serve accounts) and to the
     lost password page (when the system policy allows it). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.cache.CacheManager, com.valvizo.databean.PayPointDataBean, com.valvizo.paypoint.WebClientCookieAccessor, com.valvizo.value.ClientSettings" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<% ClientSettings settings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(WebClientCookieAccessor.findLocation(request));
   request.setAttribute("settings", settings);
   request.setAttribute("selfServe", settings != null && new PayPointDataBean().getPayPointByKey(settings.getPayPointKey()).isAllowSelfServe());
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
  <p><c:if test="${selfServe}"><a href="/action/user/UserSignUpAction">Create an account</a> </c:if>
  <c:if test="${lostPasswordAllowed}"><a href="/action/user/UserLostPasswordAction">Forgot your password?</a></c:if></p>
</u:userPage>
