package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum PreviewMode {

	/**
	 * The XML carries the digit text "0", "1" or "2"; getMode returns the same number as an int.
	 */
	@XmlEnumValue("0") PREWVIEW_NONE(0),  /**< no Preview */
	@XmlEnumValue("1") PREWVIEW_FIRST(1), /**< Display only the first page of the document */
	@XmlEnumValue("2") PREWVIEW_ALL(2);   /**< Display all the pages of the document */

	private final int mode;

	private PreviewMode(final int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
}
