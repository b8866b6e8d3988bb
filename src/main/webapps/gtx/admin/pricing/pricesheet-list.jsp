<%-- The price sheets from PriceSheetListAction; each leads to PriceSheetEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Price Sheets" usesjQuery="true"/>
<body>
<vz:header pageName="Price Sheets"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Price Sheets"/>
  <table class="tableDataListing">
    <tr><th>Price sheet</th><th>Description</th></tr>
    <c:forEach var="sheet" items="${priceSheetList}">
    <tr><td><a href="/action/pricing/PriceSheetEditAction?priceSheetKey=${sheet.key}"><c:out value="${sheet.name}"/></a></td>
      <td><c:out value="${sheet.description}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="/action/pricing/PriceSheetEditAction">Add Price Sheet</a></p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
