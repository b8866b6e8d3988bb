<%-- LDAPDirectoryBrowserAction: the entries under searchKey (ldapSearchResults) of the LDAP setting
     ldapKey; an entry opens one level down, Use takes the current entry as the base DN, Cancel
     goes back to the setting. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="LDAP Directory" usesjQuery="true"/>
<body>
<vz:header pageName="LDAP Directory"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="LDAP Directory"/>
  <p>Now at: <c:out value="${empty searchKey ? '(the server root)' : searchKey}"/></p>
  <table class="tableDataListing">
    <tr><th>Entry</th></tr>
    <c:forEach var="entry" items="${ldapSearchResults}">
    <c:url var="down" value="/action/LDAPDirectoryBrowserAction"><c:param name="ldapKey" value="${ldapKey}"/><c:param name="searchKey" value="${entry.fullCompositeName}"/></c:url>
    <tr><td><a href="${down}"><c:out value="${entry.fullCompositeName}"/></a></td></tr>
    </c:forEach>
  </table>
  <vz:form action="/action/LDAPDirectoryBrowserAction">
    <input type="hidden" name="ldapKey" value="${ldapKey}"/>
    <input type="hidden" name="searchKey" value="${searchKey}"/>
    <vz:button actionKey="use" value="Use as base DN"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
