<%-- One set of printer instructions from InstructionsEditAction, posted to InstructionsSaveAction
     (save, delete, or copy, which makes an editable copy of stock instructions). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Instructions" usesjQuery="true"/>
<body>
<vz:header pageName="Instructions"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="instructionsForm" action="/action/InstructionsSaveAction">
  <vz:contentHeader title="Instructions" includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="instructionsKey" value="${instructions.persistent ? instructions.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${instructions.name}"/></td></tr>
    <tr><td>Instructions</td><td><vz:textArea name="instructionText" value="${instructions.instructions}" rows="10" cols="70"/></td></tr>
  </table>
  <c:if test="${instructions.persistent}"><vz:button actionKey="copy" value="Copy"/></c:if>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
