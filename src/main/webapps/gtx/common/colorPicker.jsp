<%-- Colour picker popup opened by the vz:colorPicker tag (window.sourceId names the field): a click on a
     colour writes its hex value into that field and its swatch in the opener, then closes. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<head><title>Color Picker</title>
<script type="text/javascript">
function pick(hex) {
  var doc = window.opener.document, field = doc.getElementById(window.sourceId), swatch = doc.getElementById(window.sourceId + 'Swatch');
  if (field) { field.value = hex; if (field.onchange) field.onchange(); }
  if (swatch) swatch.style.backgroundColor = hex;
  window.close();
}
</script>
</head>
<body>
<table cellspacing="1" cellpadding="0">
<c:forEach var="r" items="${['00','33','66','99','CC','FF']}"><c:forEach var="g" items="${['00','33','66','99','CC','FF']}"><tr>
  <c:forEach var="b" items="${['00','33','66','99','CC','FF']}"><c:set var="hex" value="#${r}${g}${b}"/>
  <td style="width: 14px; height: 10px; cursor: pointer; background-color: ${hex};" title="${hex}" onclick="pick('${hex}')"></td></c:forEach>
</tr></c:forEach></c:forEach>
</table>
</body>
</html>
