<%-- TLSCreateCASignedWizard: the name of the new key pair whose signing request is shown next. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<html>
<vz:head title="Create Certificate Signing Request" usesjQuery="true"/>
<body>
<vz:header pageName="Create Certificate Signing Request"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Create Certificate Signing Request"/>
  <vz:form action="/action/com/valvizo/tls/TLSCreateCASignedWizard">
    <table class="formLayout">
      <tr><td>Host name</td><td><vz:input name="hostname" value="${hostname}" size="40"/></td></tr>
      <tr><td>Organizational unit</td><td><vz:input name="orgunit" value="${orgunit}" size="40"/></td></tr>
      <tr><td>Organization</td><td><vz:input name="org" value="${org}" size="40"/></td></tr>
      <tr><td>City</td><td><vz:input name="city" value="${city}" size="40"/></td></tr>
      <tr><td>State</td><td><vz:input name="state" value="${state}" size="40"/></td></tr>
      <tr><td>Country</td><td><vz:input name="country" value="${country}" size="4"/></td></tr>
    </table>
    <vz:nextButton/> <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
