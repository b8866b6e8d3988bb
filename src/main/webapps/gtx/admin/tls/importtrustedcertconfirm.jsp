<%-- TLSImportTrustedCertWizard: the certificate and its fingerprints; Save adds it to the trusted certificates. --%>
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
  <table class="formLayout">
    <tr><td>Alias</td><td><c:out value="${alias}"/></td></tr>
    <tr><td>Subject</td><td><c:out value="${certificate.subjectX500Principal.name}"/></td></tr>
    <tr><td>Issuer</td><td><c:out value="${certificate.issuerX500Principal.name}"/></td></tr>
    <tr><td>Valid</td><td><c:out value="${certificate.notBefore}"/> to <c:out value="${certificate.notAfter}"/></td></tr>
    <tr><td>SHA-1 fingerprint</td><td><c:out value="${sha1Fingerprint}"/></td></tr>
    <tr><td>MD5 fingerprint</td><td><c:out value="${md5Fingerprint}"/></td></tr>
  </table>
  <vz:form action="/action/com/valvizo/tls/TLSImportTrustedCertWizard">
    <input type="hidden" name="alias" value="<c:out value='${alias}'/>"/>
    <textarea name="certificateText" style="display:none"><c:out value="${empty certificateText ? param.certificateText : certificateText}"/></textarea>
    <vz:saveButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
