<%-- First step of the user import (ImportUsersInitialAction): upload a CSV file, whose first line names
     the columns, to ImportUsersConfigureAction; it can also stop the scheduled directory import. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Import Users" usesjQuery="true"/>
<body>
<vz:header pageName="Import Users"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import Users"/>
  <vz:form action="/action/importusers/ImportUsersConfigureAction" method="post" enctype="multipart/form-data">
    <p>CSV file (first line: column names) <input type="file" name="csvFile"/></p>
    <vz:button actionKey="submitAction" value="Next"/> <vz:button actionKey="stopScheduledCSVImport" value="Stop Scheduled Import"/>
    <vz:button actionKey="cancelAction" value="Cancel"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
