<%-- AuthProfileViewTestAction: tries a sign-in against one connector or all active ones of the
     profile type (authProfiles) through AuthProfilePerformTestAction, and shows authTestResult. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Test Authentication" usesjQuery="true"/>
<body>
<vz:header pageName="Test Authentication"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Test Authentication"/>
  <vz:form action="/action/auth/AuthProfilePerformTestAction">
    <input type="hidden" name="profileTypeKey" value="${profileType.key}"/>
    <table class="formLayout">
      <tr><td>Connector</td><td><vz:select name="selectAuthProfile" selectedValue="${param.selectAuthProfile}"><vz:option value="all" text="All active connectors"/>
        <c:forEach var="profile" items="${authProfiles}"><vz:option value="${profile.key}" text="${authKeyToAuthNameMap[profile.key]}"/></c:forEach></vz:select>
        <vz:button actionKey="editAuthProfile" value="Edit"/></td></tr>
      <c:choose>
        <c:when test="${profileType.key == 1}"><tr><td>Card swipe</td><td><vz:input name="cardSwipe" value=""/></td></tr></c:when>
        <c:otherwise>
          <tr><td>User name</td><td><vz:input name="username" value="${param.username}"/></td></tr>
          <tr><td>Password</td><td><vz:input name="password" type="password" value=""/></td></tr>
        </c:otherwise>
      </c:choose>
    </table>
    <vz:button actionKey="test" value="Test"/>
  </vz:form>
  <c:if test="${not empty authTestResult}">
  <h2>Result</h2>
  <c:choose>
    <c:when test="${authTestResult.successful}">
      <p>Authenticated as <c:out value="${authTestResult.user.accountID}"/> (<c:out value="${authTestResult.user.firstName} ${authTestResult.user.lastName}"/>,
        <c:out value="${authTestResult.user.email}"/>) by <c:out value="${authKeyToAuthNameMap[authTestResult.authProfile.key]}"/>.</p>
      <p>Classes: <c:forEach var="cls" items="${authTestResult.memberClassList}" varStatus="s"><c:out value="${cls.className}"/><c:if test="${!s.last}">, </c:if></c:forEach></p>
    </c:when>
    <c:otherwise><p>Authentication failed.</p><pre><c:out value="${authTestResult.exceptionDump}"/></pre></c:otherwise>
  </c:choose>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
