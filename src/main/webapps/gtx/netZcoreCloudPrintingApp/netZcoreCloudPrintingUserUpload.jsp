<%-- Cloud printing upload (UserUpload): the file and its print options, posted to CloudFileUploadAction
     for the site of the session (siteCodeParam, else deviceIDParam). The page is shown on the Web Client
     port, which serves no AdminSubSystem action: the form posts to the Control Center port, where it is served. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.system.SystemProperties" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<% request.setAttribute("adminTLSPort", SystemProperties.getInstance().getGTXAdminTLSPort()); %>
<u:userPage title="Upload a File" activeTab="4">
  <vz:form action="https://${pageContext.request.serverName}:${adminTLSPort}/action/user/CloudFileUploadAction" enctype="multipart/form-data">
<%@ include file="/WEB-INF/jspf/cloudUpload.jspf" %>
  </vz:form>
</u:userPage>
