<%-- OfficialPaymentsGatewayEditAction: one Official Payments gateway (creditCardGateway, empty for a new one); posts to
     OfficialPaymentsGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.OfficialPaymentsEnvironmentType" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Official Payments Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="Official Payments Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Official Payments Gateway"/>
  <vz:form action="/action/creditcard/OfficialPaymentsGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>Client ID</td><td><vz:input name="clientID" value="${g.clientID}"/></td></tr>
      <tr><td>Product ID</td><td><vz:input name="productID" value="${g.productID}"/></td></tr>
      <tr><td>Timeout (seconds)</td><td><vz:input name="timeoutSeconds" value="${g.timeoutSeconds}"/></td></tr>
      <tr><td>Custom data name</td><td><vz:input name="customDataName" value="${g.customDataName}"/></td></tr>
      <tr><td>Environment</td><td><vz:select name="environment" selectedValue="${g.environment.key}">
        <c:forEach var="t" items="${OfficialPaymentsEnvironmentType.getAll()}"><vz:option value="${t.key}" text="${t.display}"/></c:forEach></vz:select></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
