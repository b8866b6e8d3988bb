<%-- Cloud printing home of a signed-in user (Home): upload a file, find a printer, sign out. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Cloud Printing" activeTab="4">
  <p><a href="/action/user/netZcoreCloudPrinting/UploadAction">Upload a file</a> |
    <a href="/action/user/netZcoreCloudPrinting/FindPrinter">Find a printer</a> |
    <a href="/action/user/netZcoreCloudPrinting/LogoutAction">Sign out</a></p>
</u:userPage>
