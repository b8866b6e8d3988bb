package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief Ink type for copy
 * 
 */
@XmlEnum
public enum InkType {
	/**
	 * The accessor is named getFormat although it returns the ink string.
	 */
	@XmlEnumValue("bw")       MONOCHROME("bw"),     /**< Black and white print\n */
	@XmlEnumValue("colour")   COLOUR("colour"),     /**< Colour print\n */
	@XmlEnumValue("any")      ANY("any")         /**< Both black and white and colour are allowed\n */
	;

	private final String ink;

	private InkType(final String ink) {
		this.ink = ink;
	}	

	public String getFormat() {
		return ink;
	}
}
