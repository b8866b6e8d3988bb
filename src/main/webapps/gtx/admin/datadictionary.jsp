<%-- The database tables from DataDictionaryViewAction, each with its columns, types and descriptions. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Data Dictionary" usesjQuery="true"/>
<body>
<vz:header pageName="Data Dictionary"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Data Dictionary"/>
  <p><c:forEach var="t" items="${tableDescriptors}"><a href="#${t.tableName}">${t.tableName}</a> </c:forEach></p>
  <c:forEach var="t" items="${tableDescriptors}">
  <h2 id="${t.tableName}">${t.tableName}</h2>
  <p><c:out value="${t.tableDescription}"/></p>
  <table class="tableDataListing">
    <tr><th>Column</th><th>Type</th><th>Required</th><th>Description</th></tr>
    <c:forEach var="f" items="${t.fieldList}">
    <tr><td>${f.fieldName}</td><td><c:out value="${f.sqlDataType}"/></td><td>${f.required ? 'yes' : ''}</td><td><c:out value="${f.fieldDescription}"/></td></tr>
    </c:forEach>
  </table>
  </c:forEach>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
