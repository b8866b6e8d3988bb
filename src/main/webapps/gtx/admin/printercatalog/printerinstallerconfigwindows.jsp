<%-- A Windows printer installer (WebView.printerInstallerWindowsConfigureView): printerinstaller.jspf with the INF file and network driver rows. --%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="windows" value="${true}"/>
<%@ include file="/WEB-INF/jspf/printerinstaller.jspf" %>
