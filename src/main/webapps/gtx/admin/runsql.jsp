<%-- RunSQLAction: runs one SQL statement (sql); a query shows its rows (grid), any other statement the count of rows it changed. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Run SQL" usesjQuery="true"/>
<body>
<vz:header pageName="Run SQL"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Run SQL"/>
  <vz:form action="/action/RunSQLAction">
    <vz:textArea name="sql" value="${sql}" rows="6" cols="90"/><br/>
    <vz:button actionKey="run" value="Run"/>
  </vz:form>
  <c:if test="${result == 'Y'}">
    <c:if test="${not empty error}"><pre><c:out value="${error}"/></pre></c:if>
    <c:if test="${grid.columnCount > 0}">
    <table class="tableDataListing">
      <tr><c:forEach var="col" begin="0" end="${grid.columnCount - 1}"><th><c:out value="${grid.getColumnName(col)}"/></th></c:forEach></tr>
      <c:if test="${grid.rowCount > 0}"><c:forEach var="row" begin="0" end="${grid.rowCount - 1}">
      <tr><c:forEach var="col" begin="0" end="${grid.columnCount - 1}"><td><c:out value="${grid.getValueAt(row, col)}"/></td></c:forEach></tr>
      </c:forEach></c:if>
    </table>
    <p>${grid.rowCount} rows.</p>
    </c:if>
    <c:if test="${grid.columnCount == 0 and empty error}"><p>${count} rows changed.</p></c:if>
  </c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
