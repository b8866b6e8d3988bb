<%-- LDAPEditAction, step 1 of 3: the server, how to connect and the base DN. Posts to LDAPSaveAction,
     which saves the step and comes back here (Next and Prev move between the steps). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="LDAP Setting" usesjQuery="true"/>
<body>
<vz:header pageName="LDAP Setting"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="LDAP Setting: step 1 of 3"/>
  <vz:form action="/action/auth/LDAPSaveAction">
<%@ include file="/WEB-INF/jspf/ldapwizard.jspf" %>
    <input type="hidden" name="isPasswordSet" value="${not empty ldap.searchUserPassword}"/>
    <input type="hidden" name="searchAuthFilter" value="${ldap.searchAuthFilter}"/>
    <input type="hidden" name="cardSwipeRegEx" value="${ldap.cardSwipeRegEx}"/>
    <input type="hidden" name="accountIDField" value="${ldap.attrAccountID}"/>
    <input type="hidden" name="firstNameField" value="${ldap.attrFirstName}"/>
    <input type="hidden" name="lastNameField" value="${ldap.attrLastName}"/>
    <input type="hidden" name="emailField" value="${ldap.attrEmail}"/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="ldapName" value="${ldap.ldapName}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" value="on" <c:if test="${authProfile.active or not ldap.persistent}">checked</c:if>/></td></tr>
      <tr><td>Server (host:port or URL)</td><td><vz:input name="ldapServer" value="${ldap.url}"/></td></tr>
      <tr><td>Connection</td><td><vz:select name="authType" selectedValue="${ldap.authType.key}">
        <c:forEach var="t" items="${ldapAuthTypes}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
      <tr><td>Method</td><td><vz:select name="authMethod" selectedValue="${ldap.authMethodType.key}">
        <c:forEach var="t" items="${ldapAuthMethodTypes}"><vz:option value="${t.key}" text="${t.description}"/></c:forEach></vz:select></td></tr>
      <tr><td>Base DN</td><td><c:choose>
        <c:when test="${not empty fetchedDNs}"><c:forEach var="dn" items="${fetchedDNs}" varStatus="s"><label><input type="radio" name="baseDN" value="${dn}" <c:if test="${s.first}">checked</c:if>/><c:out value="${dn}"/></label><br/></c:forEach></c:when>
        <c:otherwise><vz:input name="baseDN" value="${ldap.baseDN}"/></c:otherwise></c:choose> <vz:button actionKey="browse" value="Browse"/></td></tr>
      <tr><td>Append the base DN to the user</td><td><input type="checkbox" name="appendBaseDN" value="on" <c:if test="${ldap.appendBaseDN}">checked</c:if>/></td></tr>
      <tr><td>Search user DN</td><td><vz:input name="searchUserDN" value="${ldap.searchUserDN}"/></td></tr>
      <tr><td>Search user password</td><td><vz:input name="searchPassword" type="password" value=""/> <input type="submit" name="testSearchUserConnectivity" value="Test connection"/></td></tr>
      </table>
    <vz:navButton includeNextButton="true" includePrevButton="false" includeCancelButton="false"/>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowSave and ldap.persistent}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/auth/AuthProfileEditAction">Back to the authentication connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
