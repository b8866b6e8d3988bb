<%-- TLSImportTrustedCertWizard: the alias and the certificate, pasted or uploaded. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Import Trusted Certificate" usesjQuery="true"/>
<body>
<vz:header pageName="Import Trusted Certificate"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import Trusted Certificate"/>
  <vz:form action="/action/com/valvizo/tls/TLSImportTrustedCertWizard" enctype="multipart/form-data">
    <table class="formLayout">
      <tr><td>Alias</td><td><vz:input name="alias" size="30"/></td></tr>
    </table>
    <p>Paste the certificate:</p>
    <vz:textArea name="certificateText" rows="20" cols="70"/>
    <p>or upload it: <input type="file" name="certificateFile"/></p>
    <vz:nextButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
