<%-- One DNS entry from DNSEditAction (none for a new one), posted to DNSSaveAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="DNS Entry" usesjQuery="true"/>
<body>
<vz:header pageName="DNS Entry"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="dnsForm" action="/action/DNSSaveAction">
  <vz:contentHeader title="DNS Entry" includeSave="${allowSave}" includeDelete="${allowDelete && not empty dns}"/>
  <vz:input type="hidden" name="dnsKey" value="${empty dns ? -1 : dns.key}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${dns.name}"/></td></tr>
    <tr><td>IP address</td><td><vz:input name="ip" value="${dns.ip}"/></td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
