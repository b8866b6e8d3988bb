<%-- Scheduled user import (ScheduleImportUsersInitialAction, ScheduleImportUsersConfigAction): the
     directory watched for CSV files, imported with the last saved column mapping. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Schedule User Import" usesjQuery="true"/>
<body>
<vz:header pageName="Schedule User Import"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Schedule User Import"/>
  <vz:form action="/action/importusers/ScheduleImportUsersConfigAction">
    <p>Directory to watch <vz:input name="csvDir" size="60"/></p>
    <vz:button actionKey="submitAction" value="Watch"/> <vz:button actionKey="rescheduleAction" value="Resume"/>
    <vz:button actionKey="stopScheduledCSVImport" value="Stop"/> <vz:button actionKey="cancelAction" value="Cancel"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
