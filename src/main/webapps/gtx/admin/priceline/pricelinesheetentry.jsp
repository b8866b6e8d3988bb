<%-- One price line from PriceLineSheetEntryEditAction, posted to PriceLineSheetEntrySaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Price Line" usesjQuery="true"/>
<body>
<vz:header pageName="Price Line"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="priceLineEntryForm" action="/action/priceline/PriceLineSheetEntrySaveAction">
  <vz:contentHeader title="Price Line" includeSave="${allowSave}" includeDelete="${allowDelete && entry.persistent}"/>
  <p><a href="/action/priceline/PriceLineSheetEditAction?priceLineSheetID=${priceLineSheet.key}"><c:out value="${priceLineSheet.name}"/></a></p>
  <vz:input type="hidden" name="priceLineSheetID" value="${priceLineSheet.key}"/>
  <vz:input type="hidden" name="entryNo" value="${entry.persistent ? entry.entryNo : ''}"/>
  <table class="formLayout">
    <tr><td>Description</td><td><vz:input name="pleDescription" value="${entry.description}"/></td></tr>
    <tr><td>Cost</td><td><vz:input name="pleCost" value="${entry.cost}"/></td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
