<%-- TLSImportCASignedWizard: the certificates read from the reply; Save installs them on the server key. --%>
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
  <p>These certificates will be installed on the key the TLS ports serve:</p>
  <table class="tableDataListing">
    <tr><th>Subject</th><th>Issuer</th><th>Expires</th></tr>
    <c:forEach var="cert" items="${certificates}">
    <tr><td><c:out value="${cert.subjectX500Principal.name}"/></td><td><c:out value="${cert.issuerX500Principal.name}"/></td>
      <td><c:out value="${cert.notAfter}"/></td></tr>
    </c:forEach>
  </table>
  <vz:form action="/action/com/valvizo/tls/TLSImportCASignedWizard">
    <textarea name="certificateText" style="display:none"><c:out value="${empty certificateText ? param.certificateText : certificateText}"/></textarea>
    <vz:saveButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
