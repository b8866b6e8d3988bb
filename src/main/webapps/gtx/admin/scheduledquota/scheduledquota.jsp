<%-- One scheduled quota from ScheduledQuotaEditAction, saved, copied, deleted or applied at once by
     ScheduledQuotaSaveAction: the purse it deposits to, the amount (added or reset to), when it starts
     and ends, and how it repeats. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<c:set var="quota" value="${scheduledQuota}"/>
<fmt:formatDate var="effective" value="${quota.effectiveDate}" pattern="MM/dd/yyyy"/>
<fmt:formatDate var="expires" value="${quota.expirationDate}" pattern="MM/dd/yyyy"/>
<html>
<vz:head title="Scheduled Quota" usesjQuery="true"/>
<body>
<vz:header pageName="Scheduled Quota"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Scheduled Quota"/>
  <vz:form action="/action/scheduledquota/ScheduledQuotaSaveAction">
    <c:if test="${quota.persistent}"><vz:input type="hidden" name="scheduledQuotaKey" value="${quota.key}"/></c:if>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="scheduleName" value="${quota.scheduleID}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" ${quota.active || !quota.persistent ? 'checked' : ''}/>
        Apply to new members <input type="checkbox" name="applyToNewUsers" ${quota.applyToNewUser ? 'checked' : ''}/></td></tr>
      <tr><td>Purse</td><td><vz:select name="purseKey" selectedValue="${quota.purseKey}"><c:forEach var="purse" items="${allPurses}">
        <vz:option value="${purse.key}" text="${classKeyToClassMap[purse.classKey].className}: ${purse.purseName}"/></c:forEach></vz:select></td></tr>
      <tr><td>Amount</td><td><vz:input name="amount" value="${quota.quotaAmt}"/>
        <vz:select name="accrueOrReset" selectedValue="${quota.accrue ? 'accrue' : 'reset'}"><vz:option value="accrue" text="added to the balance"/><vz:option value="reset" text="balance reset to it"/></vz:select></td></tr>
      <tr><td>Effective (MM/DD/YYYY)</td><td><vz:input name="effectiveDate" value="${effective}"/></td></tr>
      <tr><td>Expires (MM/DD/YYYY)</td><td><vz:input name="expireDate" value="${expires}"/></td></tr>
      <tr><td>Repeats</td><td><vz:select name="repeatOption" selectedValue="${empty quota.repeatOptionType ? 'Never' : quota.repeatOptionType.name}">
        <c:forEach var="option" items="${['Never','Daily','Weekly','Monthly','SpecificDates']}"><vz:option value="${option}" text="${option}"/></c:forEach></vz:select></td></tr>
      <tr><td>Daily: every</td><td><vz:input name="dailyFreq" value="${quota.dailyFreq}" size="3"/> days</td></tr>
      <tr><td>Weekly: every</td><td><vz:input name="weeklyFreq" value="${quota.weeklyFreq}" size="3"/> weeks on
        <c:forEach var="day" items="${['1:Sun','2:Mon','3:Tue','4:Wed','5:Thu','6:Fri','7:Sat']}"><c:set var="dayKey" value="${day.substring(0, 1)}"/>
          <input type="checkbox" name="DayOfWeek" value="${dayKey}" ${quota.weeklyDays.asDbString.contains(dayKey) ? 'checked' : ''}/>${day.substring(2)}</c:forEach></td></tr>
      <tr><td>Monthly: every</td><td><vz:input name="monthlyFreq" value="${quota.monthlyFreq}" size="3"/> months on days <vz:input name="monthlyDays" value="${quota.monthlyDays}"/> (comma separated)</td></tr>
      <tr><td>Specific dates</td><td><vz:textArea name="specificDates" value="${quota.specificDates}" rows="3" cols="30"/></td></tr>
    </table>
    <vz:saveButton includeCopy="${quota.persistent}" includeDelete="${allowDelete}"/>
    <c:if test="${quota.persistent}"><vz:button actionKey="apply_now" value="Apply Now"/></c:if>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
