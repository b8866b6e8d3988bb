/* A small date selector. Calendar.setup (calendar-setup.js) ties one to an input field and a
 * button; the month and day names come from calendar-en.js. */
function Calendar(params) {
  this.params = params;
  this.element = null;
}

Calendar.pad = function(n) { return (n < 10 ? '0' : '') + n; };

/* Writes a date in the given format: %m month, %d day, %Y year, %I hour (1-12), %M minute, %p AM/PM */
Calendar.format = function(date, format) {
  var h = date.getHours() % 12;
  return format.replace('%m', Calendar.pad(date.getMonth() + 1)).replace('%d', Calendar.pad(date.getDate()))
    .replace('%Y', date.getFullYear()).replace('%I', Calendar.pad(h == 0 ? 12 : h))
    .replace('%M', Calendar.pad(date.getMinutes())).replace('%p', date.getHours() < 12 ? 'AM' : 'PM');
};

/* Reads "mm/dd/yyyy [hh:mm AM]" from the field; anything else gives today. */
Calendar.parse = function(text) {
  var m = /^(\d{1,2})\/(\d{1,2})\/(\d{4})(?:\s+(\d{1,2}):(\d{2})\s*([AaPp][Mm]))?/.exec(text || '');
  if (!m) return new Date();
  var h = m[4] ? parseInt(m[4], 10) % 12 + (/^[Pp]/.test(m[6]) ? 12 : 0) : 0;
  return new Date(parseInt(m[3], 10), parseInt(m[1], 10) - 1, parseInt(m[2], 10), h, m[5] ? parseInt(m[5], 10) : 0);
};

Calendar.prototype.hide = function() {
  if (this.element) { this.element.parentNode.removeChild(this.element); this.element = null; }
};

Calendar.prototype.show = function() {
  var field = document.getElementById(this.params.inputField);
  var button = document.getElementById(this.params.button);
  this.date = this.date || Calendar.parse(field.value);
  this.hide();
  var self = this, date = this.date, today = new Date();
  var div = document.createElement('div');
  div.className = 'calendar';
  var rect = button.getBoundingClientRect();
  div.style.left = (rect.right + window.pageXOffset) + 'px';
  div.style.top = (rect.bottom + window.pageYOffset) + 'px';
  var html = '<table><tr><th class="nav" data-step="-1">&laquo;</th><th colspan="5">'
    + Calendar._MN[date.getMonth()] + ' ' + date.getFullYear()
    + '</th><th class="nav" data-step="1">&raquo;</th></tr><tr>';
  for (var d = 0; d < 7; d++) html += '<th>' + Calendar._DN[d].substring(0, 2) + '</th>';
  html += '</tr><tr>';
  var first = new Date(date.getFullYear(), date.getMonth(), 1);
  var days = new Date(date.getFullYear(), date.getMonth() + 1, 0).getDate();
  for (var i = 0; i < first.getDay(); i++) html += '<td></td>';
  for (var day = 1; day <= days; day++) {
    var isToday = day == today.getDate() && date.getMonth() == today.getMonth() && date.getFullYear() == today.getFullYear();
    html += '<td class="day' + (isToday ? ' today' : '') + '">' + day + '</td>';
    if ((first.getDay() + day) % 7 == 0) html += '</tr><tr>';
  }
  html += '</tr></table>';
  if (this.params.showsTime) {
    html += Calendar._TT.TIME + ' <input size="2" class="hour" value="' + Calendar.format(date, '%I') + '">:'
      + '<input size="2" class="minute" value="' + Calendar.format(date, '%M') + '">'
      + ' <select class="ampm"><option>AM</option><option' + (date.getHours() >= 12 ? ' selected' : '') + '>PM</option></select>';
  }
  html += ' <a href="#" class="close">' + Calendar._TT.CLOSE + '</a>';
  div.innerHTML = html;
  div.onclick = function(e) {
    var t = e.target;
    if (t.className == 'nav') {
      self.date = new Date(date.getFullYear(), date.getMonth() + parseInt(t.getAttribute('data-step'), 10), 1, date.getHours(), date.getMinutes());
      self.show();
    } else if (t.className.indexOf('day') == 0) {
      var h = date.getHours(), min = date.getMinutes();
      if (self.params.showsTime) {
        h = (parseInt(div.querySelector('.hour').value, 10) || 0) % 12 + (div.querySelector('.ampm').value == 'PM' ? 12 : 0);
        min = parseInt(div.querySelector('.minute').value, 10) || 0;
      }
      self.date = new Date(date.getFullYear(), date.getMonth(), parseInt(t.innerHTML, 10), h, min);
      field.value = Calendar.format(self.date, self.params.ifFormat);
      if (field.onchange) field.onchange();
      if (self.params.singleClick) self.hide();
    } else if (t.className == 'close') {
      self.hide();
      return false;
    }
  };
  document.body.appendChild(div);
  this.element = div;
};
