<%-- How to connect to one printer (UserPrinterConnectAction, printerData): location, pricing,
     instructions, driver links and the user classes allowed to print to it. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Connect to a Printer" activeTab="1">
  <h2><c:out value="${printerData.serverQueue.queueName}"/></h2>
  <p><c:out value="${printerData.location.name}"/> <c:out value="${printerData.location.building}"/> <c:out value="${printerData.location.floor}"/><br>
    <c:out value="${printerData.printerCatalog.model}"/> <c:out value="${printerData.printerCatalog.comment}"/></p>
  <c:if test="${not empty printerData.priceSheetPricing}"><h3>Pricing</h3><p>${printerData.priceSheetPricing}</p></c:if>
  <c:forEach var="instructions" items="${printerData.instructionsList}">
  <h3><c:out value="${instructions.name}"/></h3><p>${instructions.instructions}</p>
  </c:forEach>
  <c:if test="${not empty printerData.resourceLinksList}"><h3>Downloads</h3><ul>
  <c:forEach var="link" items="${printerData.resourceLinksList}"><li><a href="<c:out value='${link.url}'/>"><c:out value="${link.label}"/></a></li></c:forEach></ul></c:if>
  <p>Allowed: <c:forEach var="className" items="${printerData.allowUserClasses}" varStatus="s"><c:out value="${className}"/>${s.last ? '' : ', '}</c:forEach></p>
  <p><a href="/action/user/UserSubmitJobAction?printerCatalogKey=${printerData.printerCatalog.key}">Print a file</a> |
    <a href="/action/user/UserPrinterDirectoryAction">Mobile Printers</a></p>
</u:userPage>
