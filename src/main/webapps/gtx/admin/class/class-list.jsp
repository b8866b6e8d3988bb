<%-- Class definitions from ValviZoClassListAction: the user and admin classes with their member counts,
     each opening ValviZoClassEditAction, which also makes new classes of either type. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Class Definitions" usesjQuery="true"/>
<body>
<vz:header pageName="Class Definitions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Class Definitions"/>
  <c:if test="${allowSave}"><p><a href="/action/ValviZoClassEditAction?classKey=-1&amp;classType=U">New user class</a>
    <c:if test="${!isSupportAdmin}">| <a href="/action/ValviZoClassEditAction?classKey=-1&amp;classType=A">New admin class</a></c:if></p></c:if>
  <table class="tableDataListing">
    <tr><th>Class</th><th>Type</th><th>Members</th></tr>
    <c:forEach var="cls" items="${classList}">
    <tr><td><a href="/action/ValviZoClassEditAction?classKey=${cls.key}"><c:out value="${cls.className}"/></a></td>
      <td>${cls.classType.name}</td><td>${empty classKeyToMemberCount[cls.key] ? 0 : classKeyToMemberCount[cls.key]}</td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
