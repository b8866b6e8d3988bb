<%-- The installer of the chosen platform (WebClientDownloadAction). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Download the Web Client">
  <p><a href="<c:out value='${downloadUri}'/>"><c:out value="${baseFilename}"/></a> (version <c:out value="${downloadVersion}"/>)</p>
  <p>When the installer asks for the server, enter <b><c:out value="${hostName}"/></b>.</p>
</u:userPage>
