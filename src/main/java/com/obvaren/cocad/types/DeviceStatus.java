package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief status of a multifunction device, with the text its display shows for it
 */
@XmlEnum
public enum DeviceStatus {

	/**
	 * XML value "normal" maps to NORMAL; "Normal" is the display text returned by getDescription.
	 */
	@XmlEnumValue("normal")   NORMAL("Normal");   /**< device ready */

	private final String description;

	private DeviceStatus(final String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
