<%-- Cloud printing upload (Upload): the file and its print options, posted to CloudFileUploadAction
     for the site of the session (siteCodeParam, else deviceIDParam). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Upload a File" activeTab="4">
  <vz:form action="/action/user/CloudFileUploadAction" enctype="multipart/form-data">
<%@ include file="/WEB-INF/jspf/cloudUpload.jspf" %>
  </vz:form>
</u:userPage>
