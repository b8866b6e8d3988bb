<%-- Finding a cloud printer (FindPrinter): the printer directory lists the printers to choose. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="u" %>
<u:userPage title="Find a Printer" activeTab="4">
  <c:if test="${not empty errorString}"><p><c:out value="${errorString}"/></p></c:if>
  <p><a href="/action/user/UserPrinterDirectoryAction">Mobile Printers</a></p>
</u:userPage>
