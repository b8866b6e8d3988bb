<%@ page contentType="text/css; charset=UTF-8" %>
/* Styles shared by the Control Center and the Web Client */
body { margin: 0; font-family: Arial, Helvetica, sans-serif; font-size: 13px; color: #222; background: #f4f4f0; }
a { color: #1c4f8a; }
h1 { font-size: 20px; margin: 8px 0 12px 0; }
h2 { font-size: 16px; margin: 14px 0 6px 0; }
input, select, textarea { font-size: 13px; }
table.tableDataListing { border-collapse: collapse; margin: 4px 0 12px 0; }
table.tableDataListing th { background: #dde3ea; text-align: left; padding: 3px 8px; border: 1px solid #b8c2cc; }
table.tableDataListing td { padding: 3px 8px; border: 1px solid #d0d6dc; background: #fff; }
table.formLayout td { padding: 3px 6px; vertical-align: top; }
.rowStyle1 td { background: #fff; }
.rowStyle2 td { background: #f0f3f6; }
.rowStyle3 td { background: #e6ebf0; }
#actionMessage, #actionMessageApp { padding: 4px 8px; color: #222; background: #ffffe0; border: 1px solid #d8d8a0; max-width: 600px; }
.alertContainer { margin-top: 2px; }
.alertTitle { color: #b00000; font-weight: bold; }
.error-message-app { color: #b00000; }
.contentHeader { font-size: 18px; font-weight: bold; padding-left: 4px; }
.groupHeader { font-weight: bold; margin-top: 8px; }
.panelHiddenButton, .panelDeselectedButton { background: #e8e8e8; border: 1px solid #aaa; padding: 2px 10px; cursor: pointer; }
.panelSelectedButton { background: #fff; border: 1px solid #555; font-weight: bold; padding: 2px 10px; cursor: pointer; }
.shownPanel { display: block; }
.hiddenPanel { display: none; }
.colorPickerField { width: 70px; }
/* containers: the container tag's type (major, minor ...) prefixes each part's class */
.majorContainer, .minorContainer { margin: 0 0 12px 0; }
.majorHeader, .minorHeader, .majorFooter, .minorFooter { width: 100%; border-collapse: collapse; }
.majorHeaderCell, .minorHeaderCell { height: 6px; background: #c9d3de; }
.majorTopLeftCorner, .majorTopRightCorner, .minorTopLeftCorner, .minorTopRightCorner,
.majorBottomLeftCorner, .minorBottomLeftCorner { width: 6px; background: #c9d3de; }
.majorBody, .minorBody { background: #fff; border: 1px solid #c9d3de; padding: 10px 14px; }
.majorBodyFooter, .minorBodyFooter { background: #f6f8fa; border: 1px solid #c9d3de; border-top: 0; padding: 6px 14px; }
.majorTabIndicator { height: 4px; background: #1c4f8a; }
