<%-- A print job was claimed for the signed-in user without showing the job list. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Print Job Claimed" activeTab="2">
  <p><a href="/action/user/UserPrintJobSelectionAction">My Print Jobs</a></p>
</u:userPage>
