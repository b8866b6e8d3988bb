<%-- The price line sheets (copier price lines) from PriceLineSheetListAction; each leads to PriceLineSheetEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Price Line Sheets" usesjQuery="true"/>
<body>
<vz:header pageName="Price Line Sheets"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:contentHeader title="Price Line Sheets"/>
  <table class="tableDataListing">
    <tr><th>Price line sheet</th><th>Description</th></tr>
    <c:forEach var="s" items="${priceLineSheetList}">
    <tr><td><a href="/action/priceline/PriceLineSheetEditAction?priceLineSheetID=${s.key}"><c:out value="${s.name}"/></a></td><td><c:out value="${s.description}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="/action/priceline/PriceLineSheetEditAction">Add Price Line Sheet</a></p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
