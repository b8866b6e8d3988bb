/*
 * Lists the formats a copy can be counted or priced under, each tied to the exact token JAXB reads
 * and writes in XML.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief a list of copy formats
 */
@XmlEnum
public enum CopyFormat {
	
	@XmlEnumValue("A4")       A4("A4"),
	@XmlEnumValue("A3")       A3("A3"),
	@XmlEnumValue("LETTER")   LETTER("LETTER"),
	@XmlEnumValue("LEGAL")    LEGAL("LEGAL"),
	@XmlEnumValue("SCAN")     SCAN("SCAN"),
	@XmlEnumValue("FAX")      FAX("FAX"),
	
	/**
	 * Unlike the other tokens, this one is capitalised as "Default". CopierCounters and CopyPrice
	 * fall back to it in their no-argument constructors.
	 */
	@XmlEnumValue("Default")  DEFAULT("Default");

	private final String format;

	/**
         * @brief construction
         */			
	private CopyFormat(final String format) {
		this.format = format;
	}	

	/**
         * @brief get format
         */	
	public String getFormat() {
		return format;
	}
}
