/*
 * Names the three formats a Moneo entry can carry, as the XML tokens ascii, bcd and bin; Moneo's
 * no-argument constructor picks ASCII.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum MoneoFormat {

	@XmlEnumValue("ascii") ASCII("ascii"),
	@XmlEnumValue("bcd")   BCD("bcd"),
	@XmlEnumValue("bin")   BINARY("bin");

	private final String format;

	private MoneoFormat(final String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}
}
