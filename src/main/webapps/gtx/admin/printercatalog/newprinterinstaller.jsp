<%-- A new printer installer from PrinterInstallerNewAction (for a catalog entry when one is given): name,
     operating system and architecture, posted to PrinterInstallerSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="New Printer Installer" usesjQuery="true"/>
<body>
<vz:header pageName="New Printer Installer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="newInstallerForm" action="/action/printercatalog/PrinterInstallerSaveAction">
  <vz:contentHeader title="New Printer Installer"/>
  <c:if test="${not empty serverQueue}"><p><c:out value="${serverQueue.printServerName} / ${serverQueue.queueName}"/></p></c:if>
  <vz:input type="hidden" name="printerCatalogKey" value="${empty printerCatalog ? -1 : printerCatalog.key}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value=""/></td></tr>
    <tr><td>Operating system</td><td><vz:select name="opSysKey"><c:forEach var="o" items="${opSysList}"><vz:option value="${o.id}" text="${o.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Architecture</td><td><vz:select name="architectKey"><c:forEach var="a" items="${architectureList}"><vz:option value="${a.name}" text="${a.name}"/></c:forEach></vz:select></td></tr>
  </table>
  <vz:button actionKey="saveAndEditInstaller" value="Create"/>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
