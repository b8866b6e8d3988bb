<%-- A Mac or Linux printer installer (WebView.printerInstallerMacConfigureView): printerinstaller.jspf with the PPD file rows. --%>
<%@ include file="/WEB-INF/jspf/printerinstaller.jspf" %>
