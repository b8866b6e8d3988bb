<%-- Lost password (UserLostPasswordAction): posts the account's email address back to it. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Lost Password">
  <vz:form action="/action/user/UserLostPasswordAction">
    <p>Email address <vz:input name="email" value="${param.email}"/></p>
    <vz:button actionKey="Submit" value="Submit"/> <vz:button actionKey="Cancel" value="Cancel"/>
  </vz:form>
</u:userPage>
