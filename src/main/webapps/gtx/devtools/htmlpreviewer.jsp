<%-- DevToolsAction, tool htmlPreview: shows the HTML typed in (html) as the Web Client would. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="HTML Previewer" usesjQuery="true"/>
<body>
<vz:header pageName="HTML Previewer"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="HTML Previewer"/>
  <vz:form action="/action/DevToolsAction">
    <input type="hidden" name="tool" value="htmlPreview"/>
    <vz:textArea name="html" value="${param.html}" rows="10" cols="90"/><br/><vz:button actionKey="preview" value="Preview"/>
  </vz:form>
  <div class="htmlPreview">${param.html}</div>
  <p><a href="/action/DevToolsAction">Back to the developer tools</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
