<%-- ControlCenterBrandingEditAction: one control center branding (branding); posts to ControlCenterBrandingFunctionsAction, which previews it or saves it (Save, Copy, Delete, Make Current). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<vz:head title="Control Center Branding" usesjQuery="true"/>
<body>
<vz:header pageName="Control Center Branding"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
  <vz:contentHeader title="Control Center Branding"/>
  <c:set var="b" value="${branding}"/>
  <vz:form action="/action/webbranding/ControlCenterBrandingFunctionsAction" enctype="multipart/form-data">
    <input type="hidden" name="controlCenterBrandingKey" value="${not empty b ? b.key : param.controlCenterBrandingKey}"/>
    <input type="hidden" name="brandingFunction" value=""/>
    <table class="formLayout">
      <tr><td>Name</td><td><vz:input name="name" value="${b.name}"/></td></tr>
      <tr><td>Active</td><td><input type="checkbox" name="active" value="on" <c:if test="${b.active}">checked</c:if>/></td></tr>
      <c:forEach var="f" items="${['useVendorLogoForDarkBg','globalBgImageTopLeft','pageHeaderBgImageLeft']}">
      <tr><td>${f}</td><td><input type="checkbox" name="${f}" value="true" <c:if test="${b[f]}">checked</c:if>/></td></tr>
      </c:forEach>
      <c:forEach var="f" items="${['globalFg','globalBg','globalBgImageRepeat','topLeftCornerBgImageRepeat','globalLinkFg','globalLinkOnHoverFg','contentHeaderFg','contentHeaderBg','pageHeaderFg','pageHeaderBg','pageHeaderBgImageRepeat','headerLinkFg','headerLinkOnHoverFg','navMenuFg','navMenuBg','navMenuBgImageRepeat','navMenuItemFg','navMenuItemBg','navMenuItemBorder','navMenuItemBgImageRepeat','navMenuItemOnHoverFg','navMenuItemOnHoverBg','buttonBorder','buttonFace','buttonText','panelSelectedButtonFg','panelSelectedButtonBg','panelSelectedButtonBorder','panelSelectedButtonBgImageRepeat','panelSelectedButtonOnHoverFg','panelSelectedButtonOnHoverBg','panelDeselectedButtonFg','panelDeselectedButtonBg','panelDeselectedButtonBorder','panelDeselectedButtonBgImageRepeat','panelDeselectedButtonOnHoverFg','panelDeselectedButtonOnHoverBg','tableOuterBorder','tableHeaderBorder','tableHeaderFg','tableHeaderBg','tableDataBorder','tableDataFg','tableDataRowStyle1Bg','tableDataRowStyle2Bg','tableDataRowStyle3Bg']}">
      <tr><td>${f}</td><td><vz:input name="${f}" value="${b[f]}"/></td></tr>
      </c:forEach>
      <c:forEach var="f" items="${['globalBgImage','topLeftCornerBgImage','pageHeaderBgImage','navMenuBgImage','navMenuItemBgImage','panelSelectedButtonBgImage','panelDeselectedButtonBgImage']}">
      <tr><td>${f}</td><td><vz:select name="${f}Option" selectedValue="keep"><vz:option value="keep" text="Keep"/><vz:option value="replace" text="Replace with"/><vz:option value="delete" text="Delete"/></vz:select>
        <input type="file" name="${f}"/></td></tr>
      </c:forEach>
    </table>
    <vz:saveButton includeSave="${allowSave}" includeCopy="${allowCopy}" includeDelete="${allowDelete}"/>
    <vz:button actionKey="Preview" value="Preview" onclick="window.isFormSubmitting = true; this.form.brandingFunction.value='Preview';"/>
    <c:if test="${allowMakeCurrent}"><vz:button actionKey="Make Current" value="Make Current"/></c:if>
  </vz:form>
  <p><a href="/action/webbranding/ControlCenterBrandingListAction">Back to the brandings</a></p>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
