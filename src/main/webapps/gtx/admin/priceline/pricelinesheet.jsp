<%-- One price line sheet from PriceLineSheetEditAction, posted to PriceLineSheetSaveAction, with its
     entries (description and cost), which are added, removed and reordered through PriceLineSheetSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Price Line Sheet" usesjQuery="true"/>
<body>
<vz:header pageName="Price Line Sheet"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="priceLineSheetForm" action="/action/priceline/PriceLineSheetSaveAction">
  <vz:contentHeader title="Price Line Sheet" includeSave="${allowSave}" includeDelete="${allowDelete && priceLineSheet.persistent}"/>
  <vz:input type="hidden" name="priceLineSheetID" value="${priceLineSheet.persistent ? priceLineSheet.key : ''}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="priceLineSheetName" value="${priceLineSheet.name}"/></td></tr>
    <tr><td>Description</td><td><vz:input name="priceLineSheetDesc" value="${priceLineSheet.description}"/></td></tr>
  </table>
</vz:form>
<c:if test="${priceLineSheet.persistent}"><c:set var="sheetUri" value="/action/priceline/PriceLineSheetSaveAction?priceLineSheetID=${priceLineSheet.key}"/>
  <table class="tableDataListing">
    <tr><th>Line</th><th>Cost</th><th></th></tr>
    <c:forEach var="e" items="${priceLineEntries}">
    <tr><td><a href="/action/priceline/PriceLineSheetEntryEditAction?priceLineSheetID=${priceLineSheet.key}&entryNo=${e.entryNo}"><c:out value="${e.description}"/></a></td><td><c:out value="${e.cost}"/></td>
      <td><c:if test="${allowSave}"><a href="${sheetUri}&entry-up=${e.entryNo}">up</a> <a href="${sheetUri}&entry-down=${e.entryNo}">down</a> <a href="${sheetUri}&entry-delete=${e.entryNo}">remove</a></c:if></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="${sheetUri}&entry-add=Price">Add line</a></p></c:if>
</c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
