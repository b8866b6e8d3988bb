<%-- One ReleaseStation branding from PayStationBrandingEditAction, posted (with its images) to
     PayStationBrandingSaveAction: name, fonts, logo, wallpaper, and the sizes and colours of each screen element. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.valvizo.types.*,com.valvizo.ui.imaging.ImageUtils" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="logoTypes" value="<%= StationLogoType.asList() %>"/>
<c:set var="wallpaperOptions" value="<%= WallpaperOption.asList() %>"/>
<html>
<vz:head title="ReleaseStation Branding" usesjQuery="true" includePopupWindowScript="true"/>
<body>
<vz:header pageName="ReleaseStation Branding"/>
<vz:navMenu menuStructureKey="adminMenu"/>
<div id="pageContent">
<vz:container type="major"><vz:containerHeader/><vz:containerBody>
<vz:form name="brandingForm" action="/action/paypoint/PayStationBrandingSaveAction" enctype="multipart/form-data">
  <vz:contentHeader title="ReleaseStation Branding" includeSave="${allowSave}" includeCopy="${allowSave && branding.persistent}" includeDelete="${allowDelete}"/>
  <vz:input type="hidden" name="payStationBrandingKey" value="${branding.persistent ? branding.key : -1}"/>
  <vz:input type="hidden" name="displayColumns" value="${branding.displayColumns.asDbString}"/>
  <vz:input type="hidden" name="sortColumn" value="${branding.sortColumn}"/>
  <vz:input type="hidden" name="sortOrder" value="${branding.sortOrder}"/>
  <table class="formLayout">
    <tr><td>Name</td><td><vz:input name="name" value="${branding.name}"/> <label><input type="checkbox" name="active" value="Y" ${branding.active ? 'checked' : ''}> active</label></td></tr>
    <tr><td>Fonts</td><td><vz:input name="fontName" value="${branding.fontName}"/> <vz:input name="alternateFontName" value="${branding.alternateFontName}"/></td></tr>
    <tr><td>Logo</td><td><vz:select name="logoType" selectedValue="${branding.logoType.key}">
      <c:forEach var="t" items="${logoTypes}"><vz:option value="${t.key}" text="${t.description}"/></c:forEach></vz:select>
      text <vz:input name="logoText" value="${branding.logoText}"/> image <input type="file" name="logoImage">
      <input type="hidden" name="logoImageOption" value="${branding.logoType.key == 'image' ? 'keep' : 'new'}">
      <label><input type="checkbox" name="useVendorLogoForDarkBg" value="true" ${branding.useVendorLogoForDarkBg ? 'checked' : ''}> vendor logo on dark backgrounds</label></td></tr>
    <tr><td>Wallpaper</td><td><vz:select name="wallpaperOption" selectedValue="${branding.wallpaperOption.key}">
      <c:forEach var="w" items="${wallpaperOptions}"><vz:option value="${w.key}" text="${w.desc}"/></c:forEach></vz:select></td></tr>
    <c:forEach var="f" items="${['nameSelectionTextSize', 'actionTextSize', 'quotaActionTextSize', 'infoTextSize', 'infoOpacity', 'totalTextSize',
        'totalOpacity', 'payPromptTextSize', 'payPromptOpacity', 'inputButtonTextSize']}"><tr><td>${f}</td><td><vz:input name="${f}" value="${branding[f]}" size="4"/></td></tr></c:forEach>
    <c:forEach var="f" items="${['wallpaperStartColor', 'wallpaperEndColor', 'defaultSurfaceStartColor', 'defaultSurfaceEndColor', 'defaultSurfaceBorderColor',
        'nameSelectionTextColor', 'actionTextColor', 'quotaActionTextColor', 'infoTextColor', 'infoBackgroundColor', 'totalTextColor',
        'totalBackgroundColor', 'payPromptTextColor', 'payPromptBackgroundColor', 'inputButtonTextColor', 'inputButtonBackgroundColor',
        'inputButtonBorderColor', 'inputSelectedTextColor', 'inputSelectedBackgroundColor', 'inputSelectedBorderColor']}"><tr><td>${f}</td><td><vz:colorPicker id="${f}" name="${f}" value="${ImageUtils.Color2Hex(branding[f])}"/></td></tr></c:forEach>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
