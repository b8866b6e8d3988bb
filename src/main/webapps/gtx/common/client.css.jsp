<%@ page contentType="text/css; charset=UTF-8" import="com.valvizo.cache.CacheManager, com.valvizo.paypoint.WebClientCookieAccessor, com.valvizo.util.BrandingUtil, com.valvizo.value.ClientBranding" %>
<% ClientBranding b = CacheManager.getClientSettingsCache().getClientBrandingForLocationId(WebClientCookieAccessor.findLocation(request));
   if (b == null) b = new ClientBranding(); %>
/* Web Client: a header row and the page content below it, in the colours of the location's branding */
body { <%= BrandingUtil.nameValueCss("color", b.getGlobalFg()) %> <%= BrandingUtil.nameValueCss("background-color", b.getGlobalBg()) %> }
a { <%= BrandingUtil.nameValueCss("color", b.getGlobalLinkFg()) %> }
a:hover { <%= BrandingUtil.nameValueCss("color", b.getGlobalLinkOnHoverFg()) %> }
#pageHeaderContainer { position: relative; min-height: 82px; <%= BrandingUtil.nameValueDefaultCss("background", b.getPageHeaderBg(), "#2d5c3c") %> <%= BrandingUtil.nameValueDefaultCss("color", b.getPageHeaderFg(), "#fff") %> }
#headerTitle { padding: 12px 16px; font-size: 18px; }
#headerNavAndUserDataWebClient { position: absolute; right: 12px; top: 10px; }
.button-header-brand, .button-action-brand { display: inline-block; margin-left: 6px; padding: 2px 8px; <%= BrandingUtil.namePrefixValueDefaultCss("border", "1px solid", b.getButtonBorder(), "#8fb79b") %> border-radius: 3px; cursor: pointer; }
.user-name { margin-right: 8px; }
.webclient-tabs-wrap { margin: 8px 16px; }
.webclient-tab { display: inline-block; padding: 4px 12px; <%= BrandingUtil.namePrefixValueDefaultCss("border", "1px solid", b.getMajorTabSeparatorFg(), "#b8c8bc") %> border-bottom: 0; <%= BrandingUtil.nameValueDefaultCss("background", b.getMajorHeaderBg(), "#e8efe9") %> <%= BrandingUtil.nameValueCss("color", b.getMajorHeaderFg()) %> }
.webclient-tab.selected { <%= BrandingUtil.nameValueDefaultCss("background", b.getMajorContentBg(), "#fff") %> font-weight: bold; }
.majorBody { <%= BrandingUtil.nameValueCss("background", b.getMajorContentBg()) %> }
.majorBodyFooter, .majorBottomLeftCorner { <%= BrandingUtil.nameValueCss("background", b.getMajorFooterBg()) %> }
table.tableDataListing th { <%= BrandingUtil.nameValueCss("color", b.getTableHeaderFg()) %> <%= BrandingUtil.nameValueCss("background", b.getTableHeaderBg()) %> }
#pageContent { padding: 12px 16px; }
#bulletinBoardOuter, #bulletinBoardOuterMobile { margin: 8px 0; }
#loginBox { width: 360px; margin: 40px auto; }
