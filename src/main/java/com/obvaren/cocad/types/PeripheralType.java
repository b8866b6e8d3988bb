/*
 * Lists the kinds of peripheral, each with an XML token and a display label, and adds a
 * case-insensitive lookup from token to constant.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief a list of peripheral types
 */
@XmlEnum
public enum PeripheralType {
	
    @XmlEnumValue("none")  PERIPHERAL_NONE("none",          "None"),
    @XmlEnumValue("copier") COPIER("copier",           "Copier"),
    @XmlEnumValue("MFP") MULTIFUNCTION("MFP",       "Multifunction"),
    @XmlEnumValue("printer") PRINTER("printer",      "Printer"),
    ;

    private final String type;
    private final String description;

    private PeripheralType(final String type, final String description) {
        this.type = type;
        this.description = description;
    }
		
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matching ignores case, so "mfp" and "MFP" both give MULTIFUNCTION. A null or unrecognised
     * string returns null rather than PERIPHERAL_NONE, so callers must test for null.
     */
    public static PeripheralType fromPeripheralType(final String type) {
       	for (PeripheralType peripheral : values()) {
            if (peripheral.type.equalsIgnoreCase(type)) {
            	return peripheral;
            }
        }
        return null;
   	}
}
