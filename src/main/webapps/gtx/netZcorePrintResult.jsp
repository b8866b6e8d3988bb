<%-- Outcome of a cloud upload (CloudFileUploadResultAction): the job's reference number and status,
     or the upload error the request reports (CloudUploadErrorMessage). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<%@ page import="com.valvizo.webaction.user.netZcoreCloudPrinting.UploadMessage" %>
<c:set var="referenceMsg" value="<%= UploadMessage.YOUR_REFERENCE_MSG %>"/>
<u:userPage title="Upload Result">
  <c:if test="${not empty param.CloudUploadErrorMessage}"><p><c:out value="${param.CloudUploadErrorMessage}"/></p></c:if>
  <c:if test="${cloudPrintJob != null}">
  <p><c:out value="${cloudPrintJob.origFileName}"/>: <c:out value="${cloudPrintJob.status.description}"/><br>
    <c:out value="${referenceMsg}"/><b>${cloudPrintJob.submitID}</b></p>
  </c:if>
  <p><a href="/action/DefaultCloudFileUploadAction">Upload another file</a></p>
</u:userPage>
