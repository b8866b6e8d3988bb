<%-- ClientBrandingEditAction: one web client branding (branding); posts to ClientBrandingFunctionsAction, which previews it or saves it (Save, Copy, Delete). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Web Client Branding" usesjQuery="true"/>
<body>
<vz:header pageName="Web Client Branding"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Web Client Branding"/>
  <c:set var="b" value="${branding}"/>
  <vz:form action="/action/webbranding/ClientBrandingFunctionsAction" enctype="multipart/form-data">
    <input type="hidden" name="clientBrandingKey" value="${not empty b ? b.key : param.clientBrandingKey}"/>
    <input type="hidden" name="brandingFunction" value=""/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="name" value="${b.name}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" value="on" <c:if test="${b.active}">checked</c:if>/></td></tr>
      <c:forEach var="f" items="${['useVendorLogoForDarkBg']}">
      <tr><td>${f}</td><td><input type="checkbox" name="${f}" value="true" <c:if test="${b[f]}">checked</c:if>/></td></tr>
      </c:forEach>
      <c:forEach var="f" items="${['globalFg','globalBg','globalBgImageRepeat','globalLinkFg','globalLinkOnHoverFg','pageHeaderFg','pageHeaderBg','pageHeaderBgImageRepeat','headerLinkFg','headerLinkOnHoverFg','buttonBorder','buttonFace','buttonText','majorHeaderFg','majorHeaderBg','majorContentBg','majorFooterBg','majorTabSeparatorFg','minorHeaderFg','minorHeaderBg','minorContentFg','minorContentBg','minorTabSeparatorFg','tableHeaderFg','tableHeaderBg','costSummaryFg']}">
      <tr><td>${f}</td><td><vz:input name="${f}" value="${b[f]}"/></td></tr>
      </c:forEach>
      <c:forEach var="f" items="${['globalBgImage','pageHeaderBgImage']}">
      <tr><td>${f}</td><td><vz:select name="${f}Option" selectedValue="keep"><vz:option value="keep" text="Keep"/><vz:option value="replace" text="Replace with"/><vz:option value="delete" text="Delete"/></vz:select>
        <input type="file" name="${f}"/></td></tr>
      </c:forEach>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowCopy}" includeDelete="${allowDelete}"/>
    <vz:button actionKey="Preview" value="Preview" onclick="window.isFormSubmitting = true; this.form.brandingFunction.value='Preview';"/>
  </vz:form>
  <p><a href="/action/webbranding/ClientBrandingListAction">Back to the brandings</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
