<%-- DevToolsAction, tool samplePage: a page made of the common tags, to see how a view is laid out. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Sample Page" usesjQuery="true"/>
<body>
<vz:header pageName="Sample Page"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Sample Page"/>
  <vz:form action="/action/DevToolsAction">
    <input type="hidden" name="tool" value="samplePage"/>
    <table class="formLayout">
      <tr><td>Text</td><td><vz:input name="sampleText" value="${param.sampleText}"/></td></tr>
      <tr><td>Choice</td><td><vz:select name="sampleChoice" selectedValue="${param.sampleChoice}"><vz:option value="a" text="First"/><vz:option value="b" text="Second"/></vz:select></td></tr>
    </table>
    <vz:button actionKey="submit" value="Submit"/>
  </vz:form>
  <table class="tableDataListing"><tr><th>Posted</th><th>Value</th></tr>
    <tr><td>sampleText</td><td><c:out value="${param.sampleText}"/></td></tr><tr><td>sampleChoice</td><td><c:out value="${param.sampleChoice}"/></td></tr></table>
  <p><a href="/action/DevToolsAction">Back to the developer tools</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
