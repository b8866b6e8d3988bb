<%-- Cloud file upload for visitors (DefaultCloudFileUploadAction): the file, the print name and pass
     code to release it with, the site and print options, posted to CloudFileUploadAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Upload a File to Print">
  <vz:form action="/action/user/CloudFileUploadAction" enctype="multipart/form-data">
    <table class="formLayout">
      <tr><td>PrintName</td><td><vz:input name="PrintName" value="${param.PrintName}"/></td></tr>
      <tr><td>PassCode</td><td><vz:input type="password" name="PassCode"/></td></tr>
      <tr><td>Site</td><td><vz:input name="SiteCode" value="${param.SiteCode}"/></td></tr>
      <tr><td>File</td><td><input type="file" name="file"></td></tr>
      <tr><td>Copies</td><td><vz:input name="Copies" value="1" size="3"/></td></tr>
      <tr><td>Pages</td><td><vz:input name="Pages"/></td></tr>
      <tr><td>Options</td><td><label><input type="checkbox" name="Color" value="Y"> Colour</label> <label><input type="checkbox" name="Duplex" value="Y"> Duplex</label></td></tr>
    </table>
    <vz:button actionKey="upload" value="Upload"/>
  </vz:form>
</u:userPage>
