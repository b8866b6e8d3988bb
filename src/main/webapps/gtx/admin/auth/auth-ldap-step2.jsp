<%-- LDAPEditAction, step 2 of 3: the search filters. Posts to LDAPSaveAction,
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
  <vz:contentHeader title="LDAP Setting: step 2 of 3"/>
  <vz:form action="/action/auth/LDAPSaveAction">
<%@ include file="/WEB-INF/jspf/ldapwizard.jspf" %>
    <table class="formLayout">
      <tr><td>Search filter for the user</td><td><vz:input name="searchAuthFilter" value="${ldap.searchAuthFilter}"/></td></tr>
      <tr><td>Search filter for the domain</td><td><vz:input name="searchDomainFilter" value="${ldap.searchDomainFilter}"/></td></tr>
      <tr><td>Card swipe pattern</td><td><vz:input name="cardSwipeRegEx" value="${ldap.cardSwipeRegEx}"/></td></tr>
    </table>
    <vz:navButton includeNextButton="true" includePrevButton="true" includeCancelButton="false"/>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowSave and ldap.persistent}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/auth/AuthProfileEditAction">Back to the authentication connectors</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
