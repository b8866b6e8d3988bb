<%-- One transaction note from TranNoteEditAction, saved or deleted by TranNoteSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Transaction Note" usesjQuery="true"/>
<body>
<vz:header pageName="Transaction Note"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Transaction Note"/>
  <vz:form action="/action/TranNoteSaveAction">
    <vz:input type="hidden" name="Key" value="${tranNote.persistent ? tranNote.key : -1}"/>
    <table class="formLayout">
      <tr><td>ID</td><td><vz:input name="ID" value="${tranNote.id}" maxlength="10"/></td></tr>
      <tr><td>Note</td><td><vz:input name="Note" value="${tranNote.note}" size="60"/></td></tr>
    </table>
    <vz:saveButton includeDelete="${allowDelete}"/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
