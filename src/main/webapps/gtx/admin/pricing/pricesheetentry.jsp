<%-- One price sheet entry from PriceSheetEntryEditAction, posted to PriceSheetEntrySaveAction: the
     rule it applies to, entry type, price basis, costs, and an optional day and time window. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.DayOfWeekType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="days" value="<%= DayOfWeekType.asList() %>"/>
<html>
<vz:head title="Price Sheet Entry" usesjQuery="true"/>
<body>
<vz:header pageName="Price Sheet Entry"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="priceSheetEntryForm" action="/action/pricing/PriceSheetEntrySaveAction">
  <vz:contentHeader title="Price Sheet Entry" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <p><a href="/action/pricing/PriceSheetEditAction?priceSheetKey=${priceSheet.key}"><c:out value="${priceSheet.name}"/></a></p>
  <vz:input type="hidden" name="priceSheetKey" value="${priceSheet.key}"/>
  <vz:input type="hidden" name="entryNo" value="${entry.persistent ? entry.entryNo : ''}"/>
  <c:if test="${entry.baseEntry}"><vz:input type="hidden" name="ruleId" value="${entry.ruleID}"/></c:if>
  <table class="formLayout">
    <c:if test="${!entry.baseEntry}">
    <tr><td>Rule</td><td><vz:select name="ruleId" selectedValue="${entry.ruleID}">
      <c:forEach var="r" items="${ruleList}"><vz:option value="${r.key}" text="${r.name}"/></c:forEach></vz:select>
      <c:if test="${allowRuleRead}"><vz:button actionKey="link-to-rule" value="Save and Edit Rule"/></c:if></td></tr>
    </c:if>
    <tr><td>Entry type</td><td><vz:select name="method" selectedValue="${entry.priceMethod}">
      <c:forEach var="m" items="${['Price', 'Adjust', 'Free']}"><vz:option value="${m}" text="${m}"/></c:forEach></vz:select></td></tr>
    <tr><td>Price by</td><td><vz:select name="basis" selectedValue="${entry.priceBasis.name}">
      <c:forEach var="b" items="${['Page', 'Job', 'Length', 'Area']}"><vz:option value="${b}" text="${b}"/></c:forEach></vz:select></td></tr>
    <tr><td>Page cost</td><td><vz:input name="PageCost" value="${entry.pageCost}"/></td></tr>
    <tr><td>Initial pages</td><td><vz:input name="InitialPages" value="${entry.initialPages}"/> at <vz:input name="InitialPageCost" value="${entry.initialPageCost}"/></td></tr>
    <tr><td>Discount percentage</td><td><vz:input name="DiscountPercentage" value="${entry.discountPercentage}"/> card prefix <vz:input name="CardPrefix" value="${entry.cardPrefix}"/></td></tr>
    <tr><td>Time filter</td><td><label><input type="checkbox" name="TimeFilter" value="Y" ${entry.usingTimeFilter ? 'checked' : ''}> only on</label>
      <c:forEach var="d" items="${days}"><label><input type="checkbox" name="DayOfWeek" value="${d.key}" ${entry.dayOfWeekData.has(d) ? 'checked' : ''}> ${d.shortName}</label> </c:forEach>
      from <vz:input name="HourStart" value="${entry.hourStart}" size="2"/>:<vz:input name="MinuteStart" value="${entry.minuteStart}" size="2"/>
      to <vz:input name="HourEnd" value="${entry.hourEnd}" size="2"/>:<vz:input name="MinuteEnd" value="${entry.minuteEnd}" size="2"/></td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
