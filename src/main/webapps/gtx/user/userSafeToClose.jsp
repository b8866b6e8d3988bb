<%-- Shown after signing out of the pop-up web client. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Signed Out">
  <p>You have been signed out. It is now safe to close this window.</p>
</u:userPage>
