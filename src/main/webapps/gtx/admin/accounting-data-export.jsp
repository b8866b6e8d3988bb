<%-- AccountingExportAction: the nightly export settings of the system policy, the export folder (exportPath) and its files (exportFiles); Save stores the settings and Export writes one day now, both through AccountingExportSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Export Transactions" usesjQuery="true"/>
<body>
<vz:header pageName="Export Transactions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Export Transactions"/>
  <vz:form action="/action/AccountingExportSaveAction">
    <table class="formLayout">
      <tr><td>Export every night</td><td><input type="checkbox" name="exportData" value="on" <c:if test="${systemPolicy.exportData}">checked</c:if>/></td></tr>
      <tr><td>Keep files for (days)</td><td><vz:input name="exportRetainDays" value="${systemPolicy.exportRetainDays}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}"/>
  </vz:form>
  <vz:form action="/action/AccountingExportSaveAction">
    Export the day (YYYY-MM-DD) <vz:input name="exportDate" value="${exportDate}"/> <vz:button actionKey="Export" value="Export now"/>
  </vz:form>
  <h2>Files in <c:out value="${exportPath}"/></h2>
  <ul><c:forEach var="file" items="${exportFiles}"><li><c:out value="${file}"/></li></c:forEach></ul>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
