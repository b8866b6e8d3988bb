<%-- The queue rules from QRuleListAction; each leads to QRuleEditAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Rules" usesjQuery="true"/>
<body>
<vz:header pageName="Rules"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Rules"/>
  <table class="tableDataListing">
    <tr><th>Rule</th><th>Description</th><th>Matches</th></tr>
    <c:forEach var="rule" items="${ruleList}">
    <tr><td><a href="/action/QRuleEditAction?ruleKey=${rule.key}"><c:out value="${rule.name}"/></a></td>
      <td><c:out value="${rule.description}"/></td><td><c:out value="${rule.formattedRule}"/></td></tr>
    </c:forEach>
  </table>
  <c:if test="${allowSave}"><p><a href="/action/QRuleEditAction?ruleKey=-1">Add Rule</a></p></c:if>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
