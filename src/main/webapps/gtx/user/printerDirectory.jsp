<%-- Mobile Printers (UserPrinterDirectoryAction): the printers found for the search text
     (printerList), each with links to connect to it and to print a file on it. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Mobile Printers" activeTab="1">
  <vz:form action="/action/user/UserPrinterDirectoryAction">
    <vz:input name="search" value="${param.search}"/> <vz:button actionKey="find" value="Search"/>
  </vz:form>
  <table class="tableDataListing">
    <tr><th>Printer</th><th>Location</th><th>Model</th><th>Comment</th><th></th></tr>
    <c:forEach var="printer" items="${printerList}">
    <tr><td><c:out value="${printer.serverQueue.queueName}"/></td>
      <td><c:out value="${printer.location.name}"/> <c:out value="${printer.location.building}"/></td>
      <td><c:out value="${printer.printerCatalog.model}"/></td><td><c:out value="${printer.printerCatalog.comment}"/></td>
      <td><a href="/action/user/UserPrinterConnectAction?printerCatalogKey=${printer.printerCatalog.key}">Connect</a> |
        <a href="/action/user/UserSubmitJobAction?printerCatalogKey=${printer.printerCatalog.key}">Print a file</a></td></tr>
    </c:forEach>
  </table>
</u:userPage>
