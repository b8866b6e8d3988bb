package com.valvizo.util;

import com.valvizo.types.RegExPattern;

/**
 * TagBuffer is used to assemble a tag. The addAttributeWithoutValue, addAttribute,
 * and addQuoteSafeAttribute functions are used to add attributes to an HTML tag..
 */
public class TagBuffer {
	/**
	 * The string buffer used by TagBuffer to build the tag.
	 */
	private StringBuilder tag = new StringBuilder();

	/**
	 * Clear this TagBuffer back to empty.
	 */
	public void clear() {
		// This empties the buffer and keeps its capacity, so the buffer can be reused.
		tag.delete(0,tag.length());
	}

	/**
	 * Appends a String to this TagBuffer's string buffer.
	 * 
	 * @param s
	 *            String to append
	 * @return StringBuilder a reference to this TagBuffer's string buffer
	 */
	public StringBuilder append(String s) {
		// The returned builder is the internal one, so appending to it changes this tag.
		return tag.append(s);
	}

	/**
	 * Return the length of the tag assembled so far.
	 * 
	 * @return int the length of the tag
	 */
	public int length() {
		return tag.length();
	} 

	/**
	 * Return the tag built
	 * 
	 * @return String the tag built so far.
	 */
	@Override
	public String toString() {
		return tag.toString();
	} 

	/**
	 * Add an attribute to the tag buffer as name="value"
	 * 
	 * @param name
	 *            Attribute name
	 * @param value
	 *            Attribute value
	 */
	public void addAttribute(String name, String value) {
		// A null or empty value adds nothing; the value is not escaped here, so callers must pass
		// text that is already quote-free.
		if (!StrUtil.isEmpty(value)) {
			tag.append(' ').append(name).append("=\"").append(value).append('"');
		}
	}

	/**
	 * Add an attribute with no value to the tag buffer
	 * 
	 * @param name
	 *            Attribute name
	 */
	public void addAttributeWithoutValue(String name) {
		if (!StrUtil.isEmpty(name)) {
			tag.append(' ').append(name);
		}
	} 

	/**
	 * Add an attribute to the tag buffer for value, value=<quoted value of value>, or value='' if empty
	 * 
	 * @param value Value to quote
	 */
	public void addValueAttribute(String value) {
		if (!StrUtil.isEmpty(value)) {
			tag.append(' ').append("value").append('=').append(getQuotedValue(value));
		} else {
			// An empty value is always written out, so a "value" attribute is always present.
			tag.append(' ').append("value=''");
		}
	}

	/**
	 * Add an attribute to the tag buffer with a quoted value as name=<quoted value>
	 * 
	 * @param name
	 *            Attribute name
	 * @param value
	 *            Attribute value
	 */
	public void addQuoteSafeAttribute(String name, String value) {
		if (!StrUtil.isEmpty(value)) {
			tag.append(' ').append(name).append('=').append(getQuotedValue(value));
		}
	}

	/**
	 * Return a string that is now quoted. & < > and " are now html coded.
	 * Used by <code>addQuoteSafeAttribute</code>.
	 * 
	 * @param value
	 *            Value
	 * @return String Quoted version of value.
	 */
	public String getQuotedValue(String value) {
		// The ampersand is escaped first so that the entities added later are not escaped again.
		value = RegExPattern.PATTERN_AMPERSAND.matcher(value).replaceAll("&amp;");
		value = RegExPattern.LESS_THAN_CHAR.matcher(value).replaceAll("&lt;");
		value = RegExPattern.GREATER_THAN_CHAR.matcher(value).replaceAll("&gt;");
		value = RegExPattern.DOUBLE_QUOTE_CHAR.matcher(value).replaceAll("&quot;");
		// The value is trimmed after escaping, so leading and trailing spaces are dropped from the
		// attribute.
		return '"' + value.trim() + '"';
	} 
}
