<%-- LDAPEditAction, step 3 of 3: which attributes fill in the user, and the default class. Posts to LDAPSaveAction,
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
  <vz:contentHeader title="LDAP Setting: step 3 of 3"/>
  <vz:form action="/action/auth/LDAPSaveAction">
<%@ include file="/WEB-INF/jspf/ldapwizard.jspf" %>
    <table class="formLayout">
      <tr><td>Account ID attribute</td><td><vz:input name="accountIDField" value="${ldap.attrAccountID}"/></td></tr>
      <tr><td>First name attribute</td><td><vz:input name="firstNameField" value="${ldap.attrFirstName}"/></td></tr>
      <tr><td>Last name attribute</td><td><vz:input name="lastNameField" value="${ldap.attrLastName}"/></td></tr>
      <tr><td>E-mail attribute</td><td><vz:input name="emailField" value="${ldap.attrEmail}"/></td></tr>
      <tr><td>Card number attribute</td><td><vz:input name="cardNoField" value="${ldap.attrCardNo}"/></td></tr>
      <tr><td>Reference number attribute</td><td><vz:input name="refNumField" value="${ldap.attrRefNum}"/></td></tr>
      <tr><td>Class name attribute</td><td><vz:input name="classNameField" value="${ldap.attrClass}"/></td></tr>
      <tr><td>Default class</td><td><vz:select name="defaultClassKey" selectedValue="${ldap.defaultClassKey}">
        <c:forEach var="cls" items="${potentialClassList}"><vz:option value="${cls.key}" text="${cls.className}"/></c:forEach></vz:select></td></tr>
      <tr><td>Also query a database</td><td><input type="checkbox" name="useAdditionalDBQuery" value="on" <c:if test="${ldap.useAdditionalDBQuery}">checked</c:if>/></td></tr>
      <tr><td>Database</td><td><vz:select name="dbDriverClass" selectedValue="${ldap.dbDriverClass}"><vz:option value="" text=""/>
        <c:forEach var="d" items="${databaseDrivers}"><vz:option value="${d.driverClassName}" text="${d.displayName}"/></c:forEach></vz:select></td></tr>
      <tr><td>Database server</td><td><vz:input name="server" value="${ldap.server}"/></td></tr>
      <tr><td>Database name</td><td><vz:input name="catalog" value="${ldap.catalog}"/></td></tr>
      <tr><td>Database user</td><td><vz:input name="userName" value="${ldap.userName}"/></td></tr>
      <tr><td>Database password (blank keeps it)</td><td><vz:input name="dbPassword" type="password" value=""/></td></tr>
      <tr><td>Query</td><td><vz:textArea name="sqlQuery" value="${ldap.sqlQuery}" rows="3" cols="60"/></td></tr>
      <tr><td>Card number column</td><td><vz:input name="dbAttrCardNo" value="${ldap.dbAttrCardNo}"/></td></tr>
      <tr><td>Oracle name is a service</td><td><input type="checkbox" name="oracleDbNameAsService" value="on" <c:if test="${ldap.oracleDbNameAsService}">checked</c:if>/></td></tr>
      <tr><td>Oracle driver type</td><td><vz:input name="oracleDriverType" value="${ldap.oracleDriverType}"/></td></tr>
    </table>
    <vz:navButton includeNextButton="false" includePrevButton="true" includeCancelButton="false"/>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowSave and ldap.persistent}" includeDelete="${allowDelete}"/>
  </vz:form>
  <c:if test="${ldap.persistent}"><p><a href="/action/LDAPAttributeBrowserAction?ldapKey=${ldap.key}">Browse the attributes in the directory</a></p></c:if>
  <p><a href="/action/auth/AuthProfileEditAction">Back to the authentication connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
