<%@ page contentType="text/css; charset=UTF-8" %>
/* Control Center: header bar across the top, navigation menu on the left, page content beside it */
#pageHeaderContainer { position: relative; height: 60px; background: #24446a; color: #fff; }
#headerTitle { position: absolute; left: 16px; top: 0; height: 52px; font-size: 20px; cursor: pointer; }
#headerNavAndUserData { position: absolute; right: 12px; top: 6px; text-align: right; }
.button-header-brand { display: inline-block; margin-left: 6px; padding: 2px 8px; border: 1px solid #7f9bbd; border-radius: 3px; cursor: pointer; }
.button-header-brand img { height: 14px; vertical-align: middle; margin-right: 3px; }
.headerLink { color: #fff; margin-left: 10px; text-decoration: none; }
#returnToSelector { margin-top: 4px; }
#navMenuContainer { position: absolute; left: 0; top: 60px; width: 200px; padding-top: 8px; }
#navMenuContainer ul { list-style: none; margin: 0; padding: 0; }
#navMenuContainer li { position: relative; }
#navMenuContainer a { display: block; padding: 4px 12px; text-decoration: none; color: #1c2f45; }
#navMenuContainer a:hover { background: #dfe6ee; }
#navMenuContainer li ul { display: none; position: absolute; left: 200px; top: 0; width: 220px; background: #fff; border: 1px solid #b8c2cc; z-index: 10; }
#navMenuContainer li:hover > ul, #navMenuContainer li.forceHover > ul { display: block; }
#navMenuContainer.expandDownMenu li ul, #navMenuContainer.alwaysVisibleMenu li ul { position: static; width: auto; border: 0; margin-left: 12px; }
#navMenuContainer.alwaysVisibleMenu li ul { display: block; }
#pageContent { margin-left: 210px; padding: 12px 16px; }
#youAreHereBar { padding: 4px 0 8px 0; }
#relatedActivitiesBar { margin-top: 12px; padding: 6px; border-top: 1px solid #c9d3de; }
#relatedActivitiesBarTitle { font-weight: bold; }
#loginBox { width: 360px; margin: 60px auto; }
