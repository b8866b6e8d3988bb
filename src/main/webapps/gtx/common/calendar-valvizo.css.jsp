<%@ page contentType="text/css; charset=UTF-8" %>
/* The date selector popup of calendar.js */
.calendar { position: absolute; z-index: 100; background: #fff; border: 1px solid #777; padding: 4px; font-size: 12px; }
.calendar table { border-collapse: collapse; }
.calendar th { padding: 2px 4px; background: #dde3ea; }
.calendar td { padding: 2px 5px; text-align: right; cursor: pointer; }
.calendar td.day:hover { background: #c9d3de; }
.calendar td.today { font-weight: bold; }
.calendar .nav { cursor: pointer; font-weight: bold; }
