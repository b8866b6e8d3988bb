<%-- A Mac or Linux printer installer from PrinterInstallerEditAction, posted (with a driver bundle) to PrinterInstallerSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.DriverInstallType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="installTypes" value="<%= DriverInstallType.getAll() %>"/>
<html>
<vz:head title="Printer Installer"/>
<body>
<vz:header pageName="Printer Installer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="installerForm" action="/action/printercatalog/PrinterInstallerSaveAction" enctype="multipart/form-data">
  <c:set var="pi" value="${printerInstaller}"/>
  <vz:contentHeader title="Printer Installer" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="printerInstallerKey" value="${pi.key}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${pi.name}"/> <label><input type="checkbox" name="setAsDefault" value="Y" ${pi.setAsDefault ? 'checked' : ''}> default</label></td></tr>
    <tr><td>Operating system / architecture</td><td><c:out value="${opSys.name} ${pi.architecture}"/></td></tr>
    <tr><td>Printer port</td><td><vz:input name="printerPortType" value="${pi.printerPortType}"/></td></tr>
    <tr><td>Driver</td><td><c:forEach var="t" items="${installTypes}"><c:if test="${t.opSys.id == opSys.id}">
      <label><input type="radio" name="driverInstallType" value="${t.id}" ${pi.driverInstallType == t.id ? 'checked' : ''}> <c:out value="${t.desc}"/></label><br></c:if></c:forEach></td></tr>
    <tr><td>Driver bundle (.zip)</td><td><input type="file" name="zipDriverBundlePath"> <c:out value="${pi.driverBundlePath}"/></td></tr>
    <tr><td>PPD file in the bundle</td><td><vz:input name="zipPPDFilename" value="${pi.ppdFilename}"/></td></tr>
    <tr><td>PPD file or address</td><td><vz:input name="ppdFilename" value="${pi.ppdFilename}"/></td></tr>
  </table>
  <h2>Catalog entries using it</h2>
  <ul><c:forEach var="sq" items="${serverQueuesList}"><li><c:out value="${sq.printServerName} / ${sq.queueName}"/></li></c:forEach></ul>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
