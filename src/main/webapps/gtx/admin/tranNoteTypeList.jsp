<%-- Transaction notes from TranNoteListAction: the reasons offered when a purse is adjusted, each opening
     TranNoteEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Transaction Notes" usesjQuery="true"/>
<body>
<vz:header pageName="Transaction Notes"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Transaction Notes"/>
  <p><a href="/action/TranNoteEditAction?tranNoteKey=-1">New transaction note</a></p>
  <table class="tableDataListing">
    <tr><th>ID</th><th>Note</th></tr>
    <c:forEach var="note" items="${tranNoteList}">
    <tr><td><a href="/action/TranNoteEditAction?tranNoteKey=${note.key}"><c:out value="${note.id}"/></a></td><td><c:out value="${note.note}"/></td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
