<%-- Print/Copy PIN (UserSetCopyPINAction): posts to UserSaveCopyPINAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Print/Copy PIN" activeTab="3">
  <vz:form action="/action/user/UserSaveCopyPINAction">
    <table class="formLayout">
      <tr><td>PIN</td><td><vz:input type="password" name="copyPin"/></td></tr>
      <tr><td>PIN Again</td><td><vz:input type="password" name="copyPinAgain"/></td></tr>
    </table>
    <vz:button actionKey="save" value="Save"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
