<%@ include file="/WEB-INF/jspf/helpTopic.jspf" %>
