<%-- Result of the user import (ImportUsersAction): the imported accounts, each marked new or updated. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Imported Users" usesjQuery="true"/>
<body>
<vz:header pageName="Imported Users"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Imported Users"/>
  <table class="tableDataListing">
    <tr><th>Login name</th><th>Name</th><th>Email</th><th></th></tr>
    <c:forEach var="user" items="${newUserList}" varStatus="s">
    <tr><td><a href="/action/AccountEditAction?accountKey=${user.key}"><c:out value="${user.accountID}"/></a></td><td><c:out value="${user.fullName}"/></td>
      <td><c:out value="${user.email}"/></td><td>${updatedUserCheckList[s.index] ? 'updated' : 'new'}</td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
