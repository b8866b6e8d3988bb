/* Shows one panel of a panel set and hides the others; the panel set tag writes the buttons that
 * call it, and the chosen index goes back to the server in the _chosenPanelIndex field. */
function performPanelSelection(index) {
  for (var i = 0; ; i++) {
    var panel = document.getElementById('_panel' + i);
    var button = document.getElementById('_panelButton' + i);
    if (!panel && !button) break;
    if (panel) panel.className = (i == index) ? 'shownPanel' : 'hiddenPanel';
    if (button) button.className = (i == index) ? 'panelSelectedButton' : 'panelHiddenButton';
  }
  var chosen = document.getElementById('_chosenPanelIndex');
  if (chosen) chosen.value = index;
}
