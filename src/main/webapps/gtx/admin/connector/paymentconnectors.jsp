<%-- PaymentConnectorListAction: the card-system connectors of each kind, each leading to its edit
     action. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Payment Connectors" usesjQuery="true"/>
<body>
<vz:header pageName="Payment Connectors"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Payment Connectors"/>
  <table class="tableDataListing">
    <tr><th>Connector</th><th>Kind</th></tr>
    <c:forEach var="kind" items="${[['blackboardList','Blackboard','BlackboardEditAction','blackboardKey'],['cardSmithList','CardSmith','CardSmithEditAction','cardSmithKey'],['csgoldList','CBORD CS Gold ETI','CBORDCSGoldEditAction','csgoldKey'],['csxmlList','CBORD CS Gold XML','CBORDCSXMLEditAction','CSXMLKey'],['odysseypcsList','CBORD Odyssey PCS','CBORDOdysseyPCSEditAction','cbordKey'],['heartlandList','Heartland','HeartlandEditAction','heartlandKey'],['multiplanList','AVRO','MultiplanEditAction','multiplanKey'],['nuVisionList','NuVision','NuVisionEditAction','nuVisionKey'],['pelmeLinOneCardList','PelmeLin OneCard','PelmeLinOneCardEditAction','pelmeLinOneCardKey']]}">
    <c:forEach var="connector" items="${requestScope[kind[0]]}">
    <tr><td><a href="/action/connector/${kind[2]}?${kind[3]}=${connector.key}"><c:out value="${connector.accountID}"/></a></td><td>${kind[1]}</td></tr>
    </c:forEach>
    </c:forEach>
  </table>
  <p><a href="/action/connector/NewPaymentConnectorAction">Add a payment connector</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
