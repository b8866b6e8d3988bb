<%-- AuthNetSIMGatewayEditAction: one Authorize.Net SIM gateway (creditCardGateway, empty for a new one); posts to
     AuthNetSIMGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.AuthNetEnvironmentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Authorize.Net SIM Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="Authorize.Net SIM Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Authorize.Net SIM Gateway"/>
  <vz:form action="/action/creditcard/AuthNetSIMGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>API login ID</td><td><vz:input name="loginId" value="${g.APILoginId}"/></td></tr>
      <tr><td>Transaction key</td><td><vz:input name="transKey" type="password" value="${g.transKey}"/></td></tr>
      <tr><td>MD5 hash value</td><td><vz:input name="MD5HashValue" type="password" value="${g.MD5HashValue}"/></td></tr>
      <tr><td>Item name</td><td><vz:input name="itemName" value="${g.itemName}"/></td></tr>
      <tr><td>External host name</td><td><vz:input name="ExternalHostname" value="${g.externalHostname}"/></td></tr>
      <tr><td>Environment</td><td><vz:select name="environmentKey" selectedValue="${g.environment.key}">
        <c:forEach var="t" items="${AuthNetEnvironmentType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
