<%-- TLSImportCASignedWizard: the Certificate Authority's reply, pasted or uploaded (PEM or DER). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Import CA Signed Certificate" usesjQuery="true"/>
<body>
<vz:header pageName="Import CA Signed Certificate"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import CA Signed Certificate"/>
  <vz:form action="/action/com/valvizo/tls/TLSImportCASignedWizard" enctype="multipart/form-data">
    <p>Paste the signed certificate (with its chain, if the Certificate Authority sent one):</p>
    <vz:textArea name="certificateText" rows="20" cols="70"/>
    <p>or upload it: <input type="file" name="certificateFile"/></p>
    <vz:nextButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
