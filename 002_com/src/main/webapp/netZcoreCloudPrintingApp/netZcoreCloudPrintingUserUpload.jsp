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
    <vz:input type="hidden" name="SiteCode" value="${empty siteCodeParam ? deviceIDParam : siteCodeParam}"/>
    <table class="formLayout">
      <tr><td>PrintName</td><td><vz:input name="PrintName" value="${token.valviZoUser.accountID}"/></td></tr>
      <tr><td>PassCode</td><td><vz:input type="password" name="PassCode"/></td></tr>
      <tr><td>File</td><td><input type="file" name="file"></td></tr>
      <tr><td>Copies</td><td><vz:input name="Copies" value="1" size="3"/></td></tr>
      <tr><td>Pages</td><td><vz:input name="Pages"/></td></tr>
      <tr><td>Options</td><td><label><input type="checkbox" name="Color" value="Y"> Colour</label> <label><input type="checkbox" name="Duplex" value="Y"> Duplex</label></td></tr>
    </table>
    <vz:button actionKey="upload" value="Upload"/>
  </vz:form>
</u:userPage>
