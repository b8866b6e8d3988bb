<%-- UpgradeManager, options step: which purse takes the allowances, class handling, disabled queues and how many months of dequeued jobs; posts to UpgradeConfigureAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Upgrade Options" usesjQuery="true"/>
<body>
<vz:header pageName="Upgrade Options"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Upgrade Options"/>
  <vz:form action="/action/upgrade/UpgradeConfigureAction">
    <table class="formLayout">
      <tr><td>Allowance purse</td><td><vz:select name="allowancePurse" selectedValue="${upgradeContext.upgradeOptions.allowancePurse}">
        <c:forEach var="p" items="${upgradeContext.upgradeDBInfo.purseIdToNameMap}"><vz:option value="${p.key}" text="${p.value}"/></c:forEach></vz:select></td></tr>
      <tr><td>Drop memberships whose balances are all zero</td><td><input type="checkbox" name="minimizeClassMemberships" value="on"/></td></tr>
      <tr><td>Remove empty classes</td><td><input type="checkbox" name="removeEmptyClasses" value="on"/></td></tr>
      <c:if test="${upgradeContext.upgradeDBInfo.hasDisabledQueues}"><tr><td>Upgrade disabled print queues</td><td><vz:select name="disabledQueues" selectedValue="false"><vz:option value="true" text="Yes"/><vz:option value="false" text="No"/></vz:select></td></tr></c:if>
      <tr><td>Dequeued jobs of the last (months)</td><td><vz:input name="dequeuedJobs" value="${upgradeContext.upgradeOptions.dequeuedJobMonths}"/></td></tr>
    </table>
    <vz:navButton includeNextButton="true" includePrevButton="true" includeCancelButton="true"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
