<%-- AuthProfileEditAction: the authentication connectors of each profile type
     (authProfileTypeToAuthListMap) in the order they are tried; the arrows and Edit post to
     AuthProfileSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Authentication Connectors" usesjQuery="true"/>
<body>
<vz:header pageName="Authentication Connectors"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Authentication Connectors"/>
  <c:forEach var="entry" items="${authProfileTypeToAuthListMap}">
  <h2><c:out value="${entry.key.desc}"/></h2>
  <table class="tableDataListing">
    <tr><th>Order</th><th>Connector</th><th>Type</th><th>Active</th><th></th></tr>
    <c:forEach var="profile" items="${entry.value}" varStatus="s">
    <c:url var="move" value="/action/auth/AuthProfileSaveAction"><c:param name="ProfileType" value="${entry.key.key}"/></c:url>
    <tr><td>${s.count}</td><td><a href="${move}&amp;Edit=${profile.key}"><c:out value="${authKeyToAuthNameMap[profile.key]}"/></a></td>
      <td><c:out value="${profile.authType.description}"/></td><td>${profile.active ? 'Yes' : 'No'}</td>
      <td><a href="${move}&amp;MoveTop=${profile.key}">top</a> <a href="${move}&amp;MoveUp=${profile.key}">up</a>
        <a href="${move}&amp;MoveDown=${profile.key}">down</a> <a href="${move}&amp;MoveBottom=${profile.key}">bottom</a></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/auth/NewAuthAction?profileTypeKey=${entry.key.key}">Add a connector</a> |
    <a href="/action/auth/AuthProfileViewTestAction?profileTypeKey=${entry.key.key}">Test authentication</a></p>
  </c:forEach>
  <c:if test="${not usernameLookupSupported}"><p>Not every active connector can look up user names.</p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
