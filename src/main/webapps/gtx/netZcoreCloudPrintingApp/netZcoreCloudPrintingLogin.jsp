<%-- Cloud printing sign-in (Login, LoginAction): posts the user's name and password, or the guest
     choice, with the device, site and customer the page was opened for, to LoginAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Cloud Printing Sign In">
  <c:if test="${not empty errorString}"><p><c:out value="${errorString}"/></p></c:if>
  <c:if test="${not empty customerName}"><p><c:out value="${customerName}"/></p></c:if>
  <vz:form action="/action/user/netZcoreCloudPrinting/LoginAction">
    <vz:input type="hidden" name="deviceIDParam" value="${deviceIDParam}"/>
    <vz:input type="hidden" name="siteCodeParam" value="${siteCodeParam}"/>
    <vz:input type="hidden" name="customerIDParam" value="${customerIDParam}"/>
    <table class="formLayout">
      <tr><td>UserName</td><td><vz:input name="username" value="${param.username}"/></td></tr>
      <tr><td>Password</td><td><vz:input type="password" name="password"/></td></tr>
    </table>
    <vz:button actionKey="login" value="Sign In"/>
  </vz:form>
  <vz:form action="/action/user/netZcoreCloudPrinting/LoginAction">
    <vz:input type="hidden" name="isGuest" value="true"/>
    <vz:input type="hidden" name="deviceIDParam" value="${deviceIDParam}"/>
    <vz:button actionKey="guest" value="Continue as Guest"/>
  </vz:form>
</u:userPage>
