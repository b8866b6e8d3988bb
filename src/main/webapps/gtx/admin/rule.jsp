<%-- One queue rule from QRuleEditAction, posted to QRuleSaveAction: what a print job must match
     (size, pages, paper, colour, duplex, users, LDAP groups, titles, spool file search). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.QRuleMatch,com.valvizo.types.QRuleOptionType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="matches" value="<%= QRuleMatch.asList() %>"/>
<c:set var="options" value="<%= QRuleOptionType.getOrderedOptions() %>"/>
<html>
<vz:head title="Rule" usesjQuery="true"/>
<body>
<vz:header pageName="Rule"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="ruleForm" action="/action/QRuleSaveAction">
  <vz:contentHeader title="Rule" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="ruleKey" value="${rule.persistent ? rule.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${rule.name}" maxlength="32"/></td></tr>
    <tr><td>Description</td><td><vz:input name="description" value="${rule.description}"/></td></tr>
    <tr><td>Match</td><td><vz:select name="matchOption" selectedValue="${rule.matchOption.value}">
      <c:forEach var="m" items="${matches}"><vz:option value="${m.value}" text="${m.description}"/></c:forEach></vz:select></td></tr>
    <tr><td>Bytes greater than</td><td><vz:input name="bytesGT" value="${rule.bytesGT}"/> less than <vz:input name="bytesLT" value="${rule.bytesLT}"/></td></tr>
    <tr><td>Pages greater than</td><td><vz:input name="pagesGT" value="${rule.pagesGT}"/> less than <vz:input name="pagesLT" value="${rule.pagesLT}"/></td></tr>
    <tr><td>Oversized paper</td><td><vz:select name="oversizePaper" selectedValue="${rule.oversizedPaperOption.key}">
      <c:forEach var="o" items="${options}"><vz:option value="${o.key}" text="${o.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Colour</td><td><vz:select name="color" selectedValue="${rule.colorOption.key}">
      <c:forEach var="o" items="${options}"><vz:option value="${o.key}" text="${o.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>Duplex</td><td><vz:select name="duplex" selectedValue="${rule.duplexOption.key}">
      <c:forEach var="o" items="${options}"><vz:option value="${o.key}" text="${o.desc}"/></c:forEach></vz:select></td></tr>
    <tr><td>User names</td><td><vz:input name="userNames" value="${rule.userNames}"/></td></tr>
    <tr><td>LDAP profile</td><td><vz:select name="ldapKey" selectedValue="${rule.ldapKey}"><vz:option value="" text="(none)"/>
      <c:forEach var="l" items="${ldapList}"><vz:option value="${l.key}" text="${l.ldapName}"/></c:forEach></vz:select>
      <label><input type="checkbox" name="allowOnFailure" value="Y" ${rule.allowLdapRuleOnFailure ? 'checked' : ''}> match when LDAP fails</label></td></tr>
    <tr><td>Group names</td><td><vz:input name="groupNames" value="${rule.groupNames}"/></td></tr>
    <tr><td>Title patterns</td><td><vz:input name="titlePatterns" value="${rule.titlePatterns}"/></td></tr>
    <tr><td>Search spool file (bytes)</td><td><vz:input name="searchSpoolFile" value="${rule.searchSpoolFile}"/></td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
