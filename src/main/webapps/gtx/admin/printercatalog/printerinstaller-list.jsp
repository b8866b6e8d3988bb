<%-- The printer installers from PrinterInstallersListAction; each leads to PrinterInstallerEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Printer Installers" usesjQuery="true"/>
<body>
<vz:header pageName="Printer Installers"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Printer Installers"/>
  <table class="tableDataListing">
    <tr><th>Installer</th><th>Architecture</th><th>Default</th></tr>
    <c:forEach var="i" items="${printerInstallersList}">
    <tr><td><a href="/action/printercatalog/PrinterInstallerEditAction?printerInstallerKey=${i.key}"><c:out value="${i.name}"/></a></td>
      <td><c:out value="${i.architecture}"/></td><td>${i.setAsDefault ? 'yes' : ''}</td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/printercatalog/PrinterInstallerNewAction">New installer</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
