<%-- TLSImportSocketCertWizard: the TLS server whose certificate is to be trusted. --%>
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
    <table class="formLayout">
      <tr><td>Host</td><td><vz:input name="host" size="40"/></td></tr>
      <tr><td>Port</td><td><vz:input name="port" value="636" size="6"/></td></tr>
    </table>
    <vz:nextButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
