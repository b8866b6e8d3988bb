<%-- TLSImportSocketCertWizard: the chain the server presented; Save adds the chosen certificate under the alias. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Import Server Certificate" usesjQuery="true"/>
<body>
<vz:header pageName="Import Server Certificate"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Import Server Certificate"/>
  <vz:form action="/action/com/valvizo/tls/TLSImportSocketCertWizard">
    <table class="tableDataListing">
      <tr><th></th><th>Subject</th><th>Issuer</th><th>Expires</th></tr>
      <c:forEach var="cert" items="${certificates}" varStatus="s">
      <tr><td><input type="radio" name="certIndex" value="${s.index}" <c:if test="${s.first}">checked</c:if>/></td>
        <td><c:out value="${cert.subjectX500Principal.name}"/></td><td><c:out value="${cert.issuerX500Principal.name}"/></td>
        <td><c:out value="${cert.notAfter}"/></td></tr>
      </c:forEach>
    </table>
    <table class="formLayout">
      <tr><td>Alias</td><td><vz:input name="alias" value="${param.host}" size="30"/></td></tr>
    </table>
    <textarea name="certificateText" style="display:none"><c:out value="${empty certificateText ? param.certificateText : certificateText}"/></textarea>
    <vz:saveButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
