<%-- Desktop web client downloads for every platform (AllPlatformWebClientAction); each link runs
     WebClientDownloadAction. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Download the Web Client">
  <ul>
    <li><a href="/action/user/WebClientDownloadAction?platform=windows">Windows</a></li>
    <li><a href="/action/user/WebClientDownloadAction?platform=macosx">Mac OS X</a></li>
  </ul>
</u:userPage>
