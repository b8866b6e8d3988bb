<%-- TLSCreateCASignedWizard / TLSRenewCASignedWizard: the certificate signing request to send to
     a Certificate Authority. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Certificate Signing Request" usesjQuery="true"/>
<body>
<vz:header pageName="Certificate Signing Request"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Certificate Signing Request"/>
  <p>Send this request to your Certificate Authority, then import the certificate it signs.</p>
  <textarea id="signingRequest" rows="20" cols="70" readonly><c:out value="${signingRequest}"/></textarea>
  <p><a href="/action/com/valvizo/tls/TLSImportCASignedWizard">Import the signed certificate</a> | <a href="/action/com/valvizo/tls/ManageCertificatesAction">TLS Certificates</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
