<%-- Java Web Start file of the pay station (JnlpAction, app=station): starts StationLauncher with the
     program's jars, fetched from the resource servlet of this server. --%><%@ page trimDirectiveWhitespaces="true" contentType="application/x-java-jnlp-file; charset=UTF-8" import="com.valvizo.system.SystemProperties" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<% java.util.List<String> jars = new java.util.ArrayList<String>();
   String[] names = SystemProperties.getLibraryDirectory().list();
   if (names != null) for (String name : names) if (name.endsWith(".jar")) jars.add(name);
   java.util.Collections.sort(jars);
   request.setAttribute("jars", jars);
   request.setAttribute("server", request.getScheme() + "://" + request.getServerName() + ':' + request.getServerPort()); %><?xml version="1.0" encoding="UTF-8"?>
<jnlp spec="1.0+" codebase="<c:out value='${codebase}'/>" href="<c:out value='${href}'/>">
  <information>
    <title><c:out value="${title}"/></title>
    <vendor>ValviZo</vendor>
  </information>
  <security><all-permissions/></security>
  <resources>
    <j2se version="17+"/>
    <c:forEach var="jar" items="${jars}"><jar href="${server}/resource/lib/<c:out value='${jar}'/>"/>
    </c:forEach>
    <property name="gtx.hostname" value="<c:out value='${hostname}'/>"/>
    <c:if test="${stationHostname != null}"><property name="station.hostname" value="<c:out value='${stationHostname}'/>"/></c:if>
  </resources>
  <application-desc main-class="com.valvizo.station.launcher.StationLauncher"/>
</jnlp>
