<%-- The bulletin boards from BulletinBoardListAction; each leads to BulletinBoardEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="df" value="<%= new java.text.SimpleDateFormat(\"MM/dd/yyyy hh:mm a\") %>"/>
<html>
<vz:head title="Bulletin Boards" usesjQuery="true"/>
<body>
<vz:header pageName="Bulletin Boards"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Bulletin Boards"/>
  <table class="tableDataListing">
    <tr><th>Bulletin board</th><th>Active</th><th>From</th><th>To</th></tr>
    <c:forEach var="bb" items="${bbList}">
    <tr><td><a href="/action/paypoint/BulletinBoardEditAction?bbKey=${bb.key}"><c:out value="${bb.name}"/></a></td><td>${bb.active ? 'yes' : ''}</td>
      <td>${empty bb.startDateTime ? "" : df.format(bb.startDateTime)}</td><td>${empty bb.endDateTime ? "" : df.format(bb.endDateTime)}</td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="/action/paypoint/BulletinBoardEditAction">Add Bulletin Board</a></p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
