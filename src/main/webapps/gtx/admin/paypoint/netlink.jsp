<%-- One NetLink device from NetLinkEditAction, posted to NetLinkSaveAction: name, terminal, address,
     encryption, PayPoint and pay method (a changed PayPoint or model posts back first), and the last messages. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="terminalTypes" value="<%= NetLinkTerminalType.getAll() %>"/>
<c:set var="encryptions" value="<%= NetLinkEncryptionType.getAll() %>"/>
<html>
<vz:head title="NetLink" usesjQuery="true"/>
<body>
<vz:header pageName="NetLink"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="netLinkForm" action="/action/netlink/NetLinkSaveAction">
  <c:set var="n" value="${netlink}"/>
  <vz:contentHeader title="NetLink" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="netLinkKey" value="${n.persistent ? n.key : -1}"/>
  <vz:input type="hidden" name="prevPayPoint" value="${n.payPointKey}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="accountID" value="${n.accountID}"/></td></tr>
    <tr><td>Reference</td><td><vz:input name="refNo" value="${n.refNo}"/></td></tr>
    <tr><td>Model</td><td><vz:select name="terminalType" selectedValue="${n.terminalType.modelNo}">
      <c:forEach var="t" items="${terminalTypes}"><vz:option value="${t.modelNo}" text="${t.name}"/></c:forEach></vz:select>
      <vz:button actionKey="deviceChanged" value="Change Model"/></td></tr>
    <tr><td>Terminal ID</td><td><vz:input name="terminalID" value="${n.terminalID}"/></td></tr>
    <tr><td>IP address</td><td><vz:input name="ipAddress" value="${n.IP}"/></td></tr>
    <tr><td>Encryption</td><td><vz:select name="encryption" selectedValue="${n.encryptionType.key}">
      <c:forEach var="e" items="${encryptions}"><vz:option value="${e.key}" text="${e.name}"/></c:forEach></vz:select></td></tr>
    <tr><td>PayPoint</td><td><vz:select name="payPointKey" selectedValue="${n.payPointKey}">
      <c:forEach var="p" items="${payPointList}"><vz:option value="${p.key}" text="${p.name}"/></c:forEach></vz:select>
      <vz:button actionKey="paypointChanged" value="Change PayPoint"/><c:if test="${allowPayPointRead}"> <vz:button actionKey="editPayPoint" value="Save and Edit PayPoint"/></c:if></td></tr>
    <tr><td>Pay method</td><td><vz:select name="payMethodKey" selectedValue="${n.payMethod.methodID}"><vz:option value="" text="(choose)"/>
      <c:forEach var="m" items="${allowedPayMethods}"><vz:option value="${m.methodID}" text="${m.methodDesc}"/></c:forEach></vz:select>
      <label><input type="checkbox" name="allowCredit" value="Y" ${n.allowCredit ? 'checked' : ''}> allow credit (quota)</label></td></tr>
    <tr><td>Passthrough</td><td><label><input type="checkbox" name="userlessMode" value="Y" ${n.userlessMode ? 'checked' : ''}> passthrough mode</label>
      purse <vz:select name="readerPurse" selectedValue="${n.readerPurseKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="p" items="${availablePurses}"><vz:option value="${p.key}" text="${classKeyToClassMap[p.classKey].className} - ${p.purseName}"/></c:forEach></vz:select></td></tr>
    <tr><td>Card number pattern</td><td><vz:input name="cardRegEx" value="${n.cardRegEx}"/></td></tr>
  </table>
  <c:if test="${not empty lastMessages}"><h2>Last messages</h2><p>${lastMessages}</p></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
