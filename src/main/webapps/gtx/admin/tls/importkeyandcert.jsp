<%-- TLSImportKeyAndCertWizard: a PKCS#12 file holding the key and certificate chain for the TLS ports. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Import Key and Certificate" usesjQuery="true"/>
<body>
<vz:header pageName="Import Key and Certificate"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import Key and Certificate"/>
  <vz:form action="/action/com/valvizo/tls/TLSImportKeyAndCertWizard" enctype="multipart/form-data">
    <table class="formLayout">
      <tr><td>PKCS#12 file</td><td><input type="file" name="keyFile"/></td></tr>
      <tr><td>File password</td><td><vz:input type="password" name="keyFilePassword"/></td></tr>
    </table>
    <vz:saveButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
