<%-- The printer instructions from InstructionsListAction; each leads to InstructionsEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Instructions" usesjQuery="true"/>
<body>
<vz:header pageName="Instructions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Instructions"/>
  <table class="tableDataListing">
    <tr><th>Instructions</th><th>Stock</th></tr>
    <c:forEach var="i" items="${instructionsList}">
    <tr><td><a href="/action/InstructionsEditAction?instructionsKey=${i.key}"><c:out value="${i.name}"/></a></td><td>${i.stock ? 'yes' : ''}</td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="/action/InstructionsEditAction">Add Instructions</a></p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
