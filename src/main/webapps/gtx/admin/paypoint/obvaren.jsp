<%-- One Obvaren copier terminal from ObvarenEditAction, posted to ObvarenSaveAction: name, address,
     prompts, what it allows, its four prices, PayPoint and pay method. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Obvaren" usesjQuery="true"/>
<body>
<vz:header pageName="Obvaren"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="obvarenForm" action="/action/obvaren/ObvarenSaveAction">
  <c:set var="d" value="${obvaren}"/>
  <vz:contentHeader title="Obvaren" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="obvarenKey" value="${d.persistent ? d.key : -1}"/>
  <vz:input type="hidden" name="prevPayPoint" value="${d.payPointKey}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="accountID" value="${d.accountID}"/></td></tr>
    <tr><td>Reference</td><td><vz:input name="refNo" value="${d.refNo}"/></td></tr>
    <tr><td>IP address</td><td><vz:input name="ipAddress" value="${d.IP}"/> timeout <vz:input name="timeout" value="${d.timeout}" size="4"/></td></tr>
    <tr><td>Welcome prompt</td><td><vz:input name="welcomePrompt" value="${d.welcomePrompt}"/></td></tr>
    <tr><td>Sign in</td><td><vz:input name="authType" value="${d.authType}" size="3"/></td></tr>
    <tr><td>Allow</td><td><label><input type="checkbox" name="allowBWCopies" value="Y" ${d.allowBWCopies ? 'checked' : ''}> black and white copies</label>
      <label><input type="checkbox" name="allowColorCopies" value="Y" ${d.allowColorCopies ? 'checked' : ''}> colour copies</label>
      <label><input type="checkbox" name="allowPrints" value="Y" ${d.allowPrints ? 'checked' : ''}> prints</label></td></tr>
    <tr><td>Prices</td><td><vz:input name="price1" value="${d.price1}" size="6"/> <vz:input name="price2" value="${d.price2}" size="6"/>
      <vz:input name="price3" value="${d.price3}" size="6"/> <vz:input name="price4" value="${d.price4}" size="6"/></td></tr>
    <tr><td>PayPoint</td><td><vz:select name="payPointKey" selectedValue="${d.payPointKey}">
      <c:forEach var="p" items="${payPointList}"><vz:option value="${p.key}" text="${p.name}"/></c:forEach></vz:select>
      <vz:button actionKey="paypointChanged" value="Change PayPoint"/><c:if test="${allowPayPointRead}"> <vz:button actionKey="editPayPoint" value="Save and Edit PayPoint"/></c:if></td></tr>
    <tr><td>Credit</td><td><label><input type="checkbox" name="allowCredit" value="Y" ${d.allowCredit ? 'checked' : ''}> allow credit (quota)</label></td></tr>
    <tr><td>Passthrough</td><td><label><input type="checkbox" name="userlessMode" value="Y" ${d.userlessMode ? 'checked' : ''}> passthrough mode</label>
      purse <vz:select name="readerPurse" selectedValue="${d.readerPurseKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="p" items="${availablePurses}"><vz:option value="${p.key}" text="${classKeyToClassMap[p.classKey].className} - ${p.purseName}"/></c:forEach></vz:select></td></tr>
    <tr><td>Card number pattern</td><td><vz:input name="cardSwipeRegEx" value="${d.cardSwipeRegEx}"/></td></tr>
  </table>
  <c:if test="${not empty lastMessages}"><h2>Last messages</h2><p>${lastMessages}</p></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
