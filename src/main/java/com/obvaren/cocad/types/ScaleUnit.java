/*
 * Holds the scale factors 1, 100 and 1000. JAXB writes each as its own number in text, such as
 * "100" for DECIMAL_TWO, and getScale returns the int.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum ScaleUnit {
	
	@XmlEnumValue("1")       UNITS(         1),
	@XmlEnumValue("100")     DECIMAL_TWO( 100),
	@XmlEnumValue("1000")    DECIMAL_THREE(1000);

	private final int scale;

	private ScaleUnit(final int scale) {
		this.scale = scale;
	}	

	public int getScale() {
		return scale;
	}
}
