<%-- NewAuthAction: one button per connector kind for the profile type (authConnectorKeyList with
     authConnectorChoiceList and authConnectorLogoList); the pressed one opens a new connector. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="New Authentication Connector" usesjQuery="true"/>
<body>
<vz:header pageName="New Authentication Connector"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="New Authentication Connector"/>
  <vz:form action="/action/auth/NewAuthAction">
    <input type="hidden" name="profileTypeKey" value="${profileType.key}"/>
    <table class="tableDataListing">
      <c:forEach var="connectorKey" items="${authConnectorKeyList}" varStatus="s">
      <tr><td><img src="${authConnectorLogoList[s.index]}" alt=""/></td><td><button type="submit" name="${connectorKey}" value="${connectorKey}">${authConnectorChoiceList[s.index]}</button></td></tr>
      </c:forEach>
    </table>
    <vz:cancelButton/>
  </vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
