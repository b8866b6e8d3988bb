<%-- One price sheet from PriceSheetEditAction: name and description (posted to PriceSheetSaveAction),
     its base entry and its price, adjustment and free entries, which open PriceSheetEntryEditAction
     and are added, removed and reordered through PriceSheetSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Price Sheet" usesjQuery="true"/>
<body>
<vz:header pageName="Price Sheet"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="priceSheetForm" action="/action/pricing/PriceSheetSaveAction">
  <vz:contentHeader title="Price Sheet" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="priceSheetKey" value="${priceSheet.persistent ? priceSheet.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${priceSheet.name}"/></td></tr>
    <tr><td>Description</td><td><vz:input name="description" value="${priceSheet.description}"/></td></tr>
  </table>
</vz:form>
<c:if test="${priceSheet.persistent}">
  <c:set var="sheetUri" value="/action/pricing/PriceSheetSaveAction?priceSheetKey=${priceSheet.key}"/>
  <h2>Base price</h2>
  <p><a href="/action/pricing/PriceSheetEntryEditAction?priceSheetKey=${priceSheet.key}&entryNo=${baseEntry.entryNo}"><c:out value="${baseEntry.formattedPageCost}"/></a></p>
  <c:forEach var="group" items="${['Price', 'Adjust', 'Free']}">
  <h2>${group} entries</h2>
  <table class="tableDataListing">
    <tr><th>Rule</th><th>Cost</th><th>Time</th><th></th></tr>
    <c:forEach var="e" items="${group == 'Price' ? pricingEntries : (group == 'Adjust' ? adjustmentEntries : freeEntries)}">
    <tr><td><a href="/action/pricing/PriceSheetEntryEditAction?priceSheetKey=${priceSheet.key}&entryNo=${e.entryNo}"><c:out value="${ruleIdToNameMap[e.ruleID]}"/></a></td>
      <td><c:out value="${e.formattedPageCost}"/></td><td><c:out value="${e.formattedTime}"/></td>
      <td><c:if test="${allowSave}"><a href="${sheetUri}&entry-up=${e.entryNo}">up</a> <a href="${sheetUri}&entry-down=${e.entryNo}">down</a>
        <a href="${sheetUri}&entry-delete=${e.entryNo}">remove</a></c:if></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="${sheetUri}&entry-add=${group}">Add ${group} entry</a></p></c:if>
  </c:forEach>
</c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
