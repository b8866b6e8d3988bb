<%-- QuikPAYGatewayEditAction: one QuikPAY gateway (creditCardGateway, empty for a new one); posts to
     QuikPAYGatewaySaveAction (Save, or Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="QuikPAY Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="QuikPAY Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="QuikPAY Gateway"/>
  <vz:form action="/action/creditcard/QuikPAYGatewaySaveAction">
<%@ include file="/WEB-INF/jspf/creditcardgateway.jspf" %>
    <table class="formLayout">
      <tr><td>Server URL</td><td><vz:input name="server" value="${g.server}"/></td></tr>
      <tr><td>Secret key</td><td><vz:input name="secretKey" type="password" value="${g.secretKey}"/></td></tr>
      <tr><td>Order type</td><td><vz:input name="orderType" value="${g.orderType}"/></td></tr>
      <tr><td>Order description</td><td><vz:input name="orderDescription" value="${g.orderDescription}"/></td></tr>
      <tr><td>Retries allowed</td><td><vz:input name="retriesAllowed" value="${g.retriesAllowed}"/></td></tr>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeDelete="${allowDelete}"/>
  </vz:form>
  <p><a href="/action/creditcard/CreditCardGatewayListAction">Back to the gateways</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
