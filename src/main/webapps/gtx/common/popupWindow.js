/* Opens a small window, centred on the screen, and returns it so the caller can hand it data
 * (the color picker sets its sourceId). */
function createPopupWindow(url, name, width, height) {
  var left = Math.max(0, (screen.width - width) / 2), top = Math.max(0, (screen.height - height) / 2);
  var popup = window.open(url, name, 'width=' + width + ',height=' + height + ',left=' + left + ',top=' + top
    + ',resizable=yes,scrollbars=yes');
  if (popup) popup.focus();
  return popup || {};
}
