<%-- NewCreditCardGatewayAction: one button per gateway type it offers (creditCardGatewayKeyList,
     with creditCardGatewayLogoList); the pressed one opens that type's edit page. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="New Bank Card Gateway" usesjQuery="true"/>
<body>
<vz:header pageName="New Bank Card Gateway"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="New Bank Card Gateway"/>
  <vz:form action="/action/creditcard/NewCreditCardGatewayAction">
    <table class="tableDataListing">
      <c:forEach var="gatewayKey" items="${creditCardGatewayKeyList}" varStatus="s">
      <tr><td><img src="${creditCardGatewayLogoList[s.index]}" alt=""/></td><td><input type="submit" name="${gatewayKey}" value="${gatewayKey}"/></td></tr>
      </c:forEach>
    </table>
    <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
