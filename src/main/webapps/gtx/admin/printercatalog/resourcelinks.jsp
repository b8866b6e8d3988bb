<%-- One set of resource links from ResourceLinksEditAction, posted to ResourceLinksSaveAction: name,
     header, its links (label and URL) and one new link; ResourceLinkSaveAction removes a link. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Resource Links" usesjQuery="true"/>
<body>
<vz:header pageName="Resource Links"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="resourceLinksForm" action="/action/printercatalog/ResourceLinksSaveAction">
  <vz:contentHeader title="Resource Links" includeSave="${allowSave}" includeDelete="${allowDelete && resourceLinks.persistent}"/>
  <vz:input type="hidden" name="resourceLinksKey" value="${resourceLinks.persistent ? resourceLinks.key : -1}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${resourceLinks.name}"/></td></tr>
    <tr><td>Header</td><td><vz:input name="header" value="${resourceLinks.header}"/></td></tr>
  </table>
  <table class="tableDataListing">
    <tr><th>Label</th><th>URL</th><th></th></tr>
    <c:forEach var="link" items="${resourceLinkList}" varStatus="s">
    <tr><td><input type="hidden" name="${s.index}_linkKey" value="${link.key}"><input name="${s.index}_linkLabel" value="<c:out value='${link.label}'/>"></td>
      <td><input name="${s.index}_linkUrl" value="<c:out value='${link.url}'/>" size="50"></td>
      <td><a href="/action/printercatalog/ResourceLinkSaveAction?resourceLinkKey=${link.key}&resourceLinksKey=${resourceLinks.key}">remove</a></td></tr>
    </c:forEach>
    <tr><td><input name="newLabel"></td><td><input name="newUrl" size="50"></td><td>new link</td></tr>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
