<%-- LDAPAttributeBrowserAction: the attributes of the entry at context (ldapAttributeIdToValueMap),
     the entries below it or found by filter (ldapDirectorySearchResults), and the way back up
     (parentContainers), for the LDAP setting ldapKey. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="LDAP Attributes" usesjQuery="true"/>
<body>
<vz:header pageName="LDAP Attributes"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="LDAP Attributes"/>
  <vz:form action="/action/LDAPAttributeBrowserAction">
    <input type="hidden" name="ldapKey" value="${ldapKey}"/>
    Entry <vz:input name="context" value="${context}" size="60"/> Search <vz:input name="filter" value="${filter}"/>
    <vz:button actionKey="browse" value="Browse"/>
  </vz:form>
  <p>Up: <c:forEach var="parent" items="${parentContainers}"><c:url var="up" value="/action/LDAPAttributeBrowserAction"><c:param name="ldapKey" value="${ldapKey}"/><c:param name="context" value="${parent}"/></c:url>
    <a href="${up}"><c:out value="${empty parent ? '(root)' : parent}"/></a> </c:forEach></p>
  <h2>Attributes of <c:out value="${context}"/></h2>
  <table class="tableDataListing">
    <tr><th>Attribute</th><th>Values</th></tr>
    <c:forEach var="attribute" items="${ldapAttributeIdToValueMap}">
    <tr><td><c:out value="${attribute.key}"/></td><td><c:forEach var="v" items="${attribute.value}" varStatus="s"><c:out value="${v}"/><c:if test="${!s.last}">; </c:if></c:forEach></td></tr>
    </c:forEach>
  </table>
  <h2>Entries</h2>
  <table class="tableDataListing">
    <c:forEach var="entry" items="${ldapDirectorySearchResults}">
    <c:url var="down" value="/action/LDAPAttributeBrowserAction"><c:param name="ldapKey" value="${ldapKey}"/><c:param name="context" value="${entry.fullCompositeName}"/></c:url>
    <tr><td><a href="${down}"><c:out value="${entry.fullCompositeName}"/></a></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/auth/LDAPEditAction?ldapKey=${ldapKey}&amp;wizardStep=3">Back to the LDAP setting</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
