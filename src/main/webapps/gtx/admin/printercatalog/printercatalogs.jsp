<%-- The print queues from PrinterCatalogListAction with their catalog entries (model, location);
     each queue leads to PrinterCatalogEditAction. A print server filter posts back to the list. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Printer Catalog" usesjQuery="true"/>
<body>
<vz:header pageName="Printer Catalog"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Printer Catalog"/>
  <vz:form action="/action/printercatalog/PrinterCatalogListAction">
    Print server <vz:select name="filterServerKey" selectedValue="${filterServerKey}" onchange="this.form.submit()"><vz:option value="-1" text="(all)"/>
      <c:forEach var="s" items="${printServerList}"><vz:option value="${s.key}" text="${s.printServerName}"/></c:forEach></vz:select>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Print server</th><th>Queue</th><th>Model</th><th>Location</th><th>Comment</th></tr>
    <c:forEach var="sq" items="${serverQueueList}"><c:set var="pc" value="${printQueueToPrinterCatalogMap[sq]}"/>
    <tr><td><c:out value="${sq.printServerName}"/></td>
      <td><a href="/action/printercatalog/PrinterCatalogEditAction?queueKey=${sq.printServerKey}-${sq.queueNo}"><c:out value="${sq.queueName}"/></a></td>
      <td><c:out value="${pc.model}"/></td><td><c:out value="${locationKeyToLocationMap[pc.locationKey].name}"/></td><td><c:out value="${pc.comment}"/></td></tr>
    </c:forEach>
  </table>
  <p><a href="/action/LocationListAction">Locations</a> | <a href="/action/InstructionsListAction">Instructions</a> |
    <a href="/action/printercatalog/ResourceLinksListAction">Resource links</a> | <a href="/action/printercatalog/PrinterInstallersListAction">Printer installers</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
