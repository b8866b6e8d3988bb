<%-- ManageCertificatesAction: the certificate chain the TLS ports serve and the trusted
     certificates, with the wizards that change them. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="TLS Certificates" usesjQuery="true"/>
<body>
<vz:header pageName="TLS Certificates"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="TLS Certificates"/>
  <h2>Server Certificate</h2>
  <table class="tableDataListing">
    <tr><th>Subject</th><th>Issuer</th><th>Expires</th></tr>
    <c:forEach var="cert" items="${serverCertificateChain}">
    <tr><td><c:out value="${cert.subjectX500Principal.name}"/></td><td><c:out value="${cert.issuerX500Principal.name}"/></td>
      <td><c:out value="${cert.notAfter}"/></td></tr>
    </c:forEach>
  </table>
  <ul>
    <li><a href="/action/com/valvizo/tls/TLSCreateSelfSignedWizard">Create a self-signed certificate</a></li>
    <li><a href="/action/com/valvizo/tls/TLSCreateCASignedWizard">Create a certificate signing request for a new key</a></li>
    <li><a href="/action/com/valvizo/tls/TLSRenewCASignedWizard">Create a certificate signing request to renew the current certificate</a></li>
    <li><a href="/action/com/valvizo/tls/TLSImportCASignedWizard">Import a Certificate Authority signed certificate</a></li>
    <li><a href="/action/com/valvizo/tls/TLSImportKeyAndCertWizard">Import a key and certificate (PKCS#12)</a></li>
    <li><a href="/action/DownloadPublicCertAction">Download the server certificate</a></li>
  </ul>
  <h2>Trusted Certificates</h2>
  <p>Store: <c:out value="${trustStorePath}"/><c:if test="${!trustStoreWriteable}"> (read only)</c:if></p>
  <ul>
    <li><a href="/action/com/valvizo/tls/TLSImportTrustedCertWizard">Import a trusted certificate</a></li>
    <li><a href="/action/com/valvizo/tls/TLSImportSocketCertWizard">Import a server's certificate</a></li>
  </ul>
  <table class="tableDataListing">
    <tr><th>Alias</th><th>Name</th><th>Issuer</th><th>Expires</th><th></th></tr>
    <c:forEach var="cert" items="${trustedCertificates}">
    <c:url var="deleteUri" value="/action/com/valvizo/tls/TLSDeleteTrustedCertAction"><c:param name="alias" value="${cert.alias}"/></c:url>
    <tr><td><c:out value="${cert.alias}"/></td><td><c:out value="${cert.commonName}"/></td><td><c:out value="${cert.issuerCommonName}"/></td>
      <td><c:out value="${cert.notAfterDate}"/></td>
      <td><c:if test="${trustStoreWriteable}"><a href="${deleteUri}">Delete</a></c:if></td></tr>
    </c:forEach>
  </table>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
