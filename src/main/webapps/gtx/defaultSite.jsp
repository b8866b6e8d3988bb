<%-- Landing page of the site (DefaultLandingAction): where end users and administrators go. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Welcome">
  <ul>
    <li><a href="/action/user/UserLoginAction">Web Client: your print jobs and account</a></li>
    <li><a href="/action/user/UserPrinterDirectoryAction">Mobile Printers</a></li>
    <li><a href="/action/InitialAction">Control Center</a></li>
  </ul>
</u:userPage>
