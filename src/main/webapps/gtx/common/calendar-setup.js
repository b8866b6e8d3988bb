/* Calendar.setup({inputField, button, ifFormat, showsTime, singleClick, ...}) opens a date selector
 * for the input field when the button is clicked, as written by the calendar tag. */
Calendar.setup = function(params) {
  params.ifFormat = params.ifFormat || '%m/%d/%Y';
  var button = document.getElementById(params.button);
  if (!button) return null;
  var calendar = new Calendar(params);
  button.onclick = function() {
    if (calendar.element) calendar.hide(); else { calendar.date = null; calendar.show(); }
    return false;
  };
  return calendar;
};
