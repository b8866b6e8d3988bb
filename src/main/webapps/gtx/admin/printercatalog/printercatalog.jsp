<%-- The catalog entry of one print queue from PrinterCatalogEditAction, posted to PrinterCatalogSaveAction:
     model, comment, location, resource links, and the instructions and installers it offers. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Printer Catalog Entry" usesjQuery="true"/>
<body>
<vz:header pageName="Printer Catalog Entry"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="printerCatalogForm" action="/action/printercatalog/PrinterCatalogSaveAction">
  <vz:contentHeader title="Printer Catalog Entry" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <p><c:out value="${serverQueue.printServerName} / ${serverQueue.queueName}"/></p>
  <vz:input type="hidden" name="queueKey" value="${serverQueue.printServerKey}-${serverQueue.queueNo}"/>
  <vz:input type="hidden" name="printServerKey" value="${serverQueue.printServerKey}"/>
  <vz:input type="hidden" name="queueNo" value="${serverQueue.queueNo}"/>
  <table class="formLayout">
    <tr><td>Model</td><td><vz:input name="model" value="${printerCatalog.model}"/></td></tr>
    <tr><td>Comment</td><td><vz:input name="comment" value="${printerCatalog.comment}"/></td></tr>
    <tr><td>Location</td><td><vz:select name="locationKey" selectedValue="${printerCatalog.locationKey}"><vz:option value="-1" text="(none)"/>
      <c:forEach var="l" items="${locations}"><vz:option value="${l.key}" text="${l.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>Resource links</td><td><vz:select name="resourceLinksKey" selectedValue="${printerCatalog.resourceLinksKey}"><vz:option value="-1" text="(none)"/>
      <c:forEach var="r" items="${resourceLinksList}"><vz:option value="${r.key}" text="${r.name}"/></c:forEach></vz:select>
      <vz:button actionKey="editResourceLinks" value="Save and Edit Links"/></td></tr>
    <tr><td>Instructions</td><td><c:forEach var="i" items="${instructionsList}">
      <label><input type="checkbox" name="instructions" value="${i.key}" ${printerInstructionsSet.contains(i.key) ? 'checked' : ''}> <c:out value="${i.name}"/></label><br></c:forEach></td></tr>
    <tr><td>Printer installers</td><td><c:forEach var="i" items="${printerInstallerList}">
      <label><input type="checkbox" name="printerInstaller" value="${i.key}" ${printerInstallersSet.contains(i.key) ? 'checked' : ''}> <c:out value="${i.name}"/></label><br></c:forEach>
      <c:if test="${printerCatalog.persistent}"><a href="/action/printercatalog/PrinterInstallerNewAction?printerCatalogKey=${printerCatalog.key}">New installer</a></c:if></td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
