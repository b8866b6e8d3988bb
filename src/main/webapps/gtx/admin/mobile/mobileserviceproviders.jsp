<%-- The cloud printing service accounts from MobileServiceViewAction; each leads to MobileServiceEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Cloud Printing" usesjQuery="true"/>
<body>
<vz:header pageName="Cloud Printing"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Cloud Printing"/>
  <table class="tableDataListing">
    <tr><th>Account</th><th>Service</th><th>User name</th><th>Production</th></tr>
    <c:forEach var="s" items="${serviceList}">
    <tr><td><a href="/action/mobileservice/MobileServiceEditAction?accountKey=${s.key}"><c:out value="${s.accountID}"/></a></td>
      <td><c:out value="${s.mobileServiceType.desc}"/></td><td><c:out value="${s.serviceUsername}"/></td><td>${s.isProd() ? 'yes' : ''}</td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/mobileservice/MobileServiceEditAction">Add Cloud Printing Account</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
