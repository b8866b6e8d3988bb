package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief language of the terminal's user interface
 */
@XmlEnum
public enum Locale {

	/**
	 * Same simple name as java.util.Locale; code using both must qualify one of them.
	 */
	@XmlEnumValue("en")       ENGLISH("en");      /**< English */

	private final String locale;

	private Locale(final String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}
}
