<%-- One ReleaseStation branding from PayStationBrandingEditAction, posted (with its images) to
     PayStationBrandingSaveAction: name, fonts, logo, wallpaper, and the sizes and colours of each screen element. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.valvizo.types.*,com.valvizo.value.PayStationBranding,com.valvizo.ui.imaging.ImageUtils" %>
<%@ taglib uri="/valvizo" prefix="vz" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%  PayStationBranding b = (PayStationBranding) request.getAttribute("branding");
    Map<String, Object> sizes = new LinkedHashMap<String, Object>();
    sizes.put("nameSelectionTextSize", b.getNameSelectionTextSize()); sizes.put("actionTextSize", b.getActionTextSize());
    sizes.put("quotaActionTextSize", b.getQuotaActionTextSize()); sizes.put("infoTextSize", b.getInfoTextSize());
    sizes.put("infoOpacity", b.getInfoOpacity()); sizes.put("totalTextSize", b.getTotalTextSize()); sizes.put("totalOpacity", b.getTotalOpacity());
    sizes.put("payPromptTextSize", b.getPayPromptTextSize()); sizes.put("payPromptOpacity", b.getPayPromptOpacity());
    sizes.put("inputButtonTextSize", b.getInputButtonTextSize());
    java.awt.Color[] c = { b.getWallpaperStartColor(), b.getWallpaperEndColor(), b.getDefaultSurfaceStartColor(), b.getDefaultSurfaceEndColor(),
        b.getDefaultSurfaceBorderColor(), b.getNameSelectionTextColor(), b.getActionTextColor(), b.getQuotaActionTextColor(),
        b.getInfoTextColor(), b.getInfoBackgroundColor(), b.getTotalTextColor(), b.getTotalBackgroundColor(), b.getPayPromptTextColor(),
        b.getPayPromptBackgroundColor(), b.getInputButtonTextColor(), b.getInputButtonBackgroundColor(), b.getInputButtonBorderColor(),
        b.getInputSelectedTextColor(), b.getInputSelectedBackgroundColor(), b.getInputSelectedBorderColor() };
    String[] n = { "wallpaperStartColor", "wallpaperEndColor", "defaultSurfaceStartColor", "defaultSurfaceEndColor", "defaultSurfaceBorderColor",
        "nameSelectionTextColor", "actionTextColor", "quotaActionTextColor", "infoTextColor", "infoBackgroundColor", "totalTextColor",
        "totalBackgroundColor", "payPromptTextColor", "payPromptBackgroundColor", "inputButtonTextColor", "inputButtonBackgroundColor",
        "inputButtonBorderColor", "inputSelectedTextColor", "inputSelectedBackgroundColor", "inputSelectedBorderColor" };
    Map<String, String> colors = new LinkedHashMap<String, String>();
    for (int i = 0; i < n.length; i++) colors.put(n[i], ImageUtils.Color2Hex(c[i]));
    request.setAttribute("sizes", sizes); request.setAttribute("colors", colors); %>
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
    <c:forEach var="f" items="${sizes}"><tr><td>${f.key}</td><td><vz:input name="${f.key}" value="${f.value}" size="4"/></td></tr></c:forEach>
    <c:forEach var="f" items="${colors}"><tr><td>${f.key}</td><td><vz:colorPicker id="${f.key}" name="${f.key}" value="${f.value}"/></td></tr></c:forEach>
  </table>
</vz:form>
</vz:containerBody><vz:containerFooter/></vz:container>
</div>
</body>
</html>
