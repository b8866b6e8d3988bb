<%-- Print a file (UserSubmitJobAction, printerData): uploads it to UserSubmitJobSubmitAction, which
     sends it to the chosen printer's queue to be held there. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Print a File" activeTab="1">
  <p>Printer <c:out value="${printerData.serverQueue.queueName}"/></p>
  <vz:form action="/action/user/UserSubmitJobSubmitAction" enctype="multipart/form-data">
    <input type="file" name="file">
    <vz:button actionKey="submit" value="Print"/> <vz:button actionKey="cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
