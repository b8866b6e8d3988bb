<%@ page contentType="text/css; charset=UTF-8" %>
/* Web Client: a header row and the page content below it */
#pageHeaderContainer { position: relative; min-height: 48px; background: #2d5c3c; color: #fff; }
#headerTitle { padding: 12px 16px; font-size: 18px; }
#headerNavAndUserDataWebClient { position: absolute; right: 12px; top: 10px; }
.button-header-brand, .button-action-brand { display: inline-block; margin-left: 6px; padding: 2px 8px; border: 1px solid #8fb79b; border-radius: 3px; cursor: pointer; }
.user-name { margin-right: 8px; }
.webclient-tabs-wrap { margin: 8px 16px; }
.webclient-tab { display: inline-block; padding: 4px 12px; border: 1px solid #b8c8bc; border-bottom: 0; background: #e8efe9; }
.webclient-tab.selected { background: #fff; font-weight: bold; }
#pageContent { padding: 12px 16px; }
#bulletinBoardOuter, #bulletinBoardOuterMobile { margin: 8px 0; }
#loginBox { width: 360px; margin: 40px auto; }
