<%-- PayflowLinkGatewayEditAction: one Payflow Link gateway (creditCardGateway, empty for a new one); posts to
     PayflowLinkGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.PayflowLinkEnvironmentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Payflow Link Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="Payflow Link Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Payflow Link Gateway"/>
  <vz:form action="/action/creditcard/PayflowLinkGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>User</td><td><vz:input name="clientUserName" value="${g.clientUser}"/></td></tr>
      <tr><td>Vendor</td><td><vz:input name="clientVendor" value="${g.clientVendor}"/></td></tr>
      <tr><td>Partner</td><td><vz:input name="partnerKey" value="${g.partner}"/></td></tr>
      <tr><td>Environment</td><td><vz:select name="environmentKey" selectedValue="${g.environment.key}">
        <c:forEach var="t" items="${PayflowLinkEnvironmentType.getAll()}"><vz:option value="${t.key}" text="${t.desc}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
