/*
 * Maps each supported peripheral connection to an XML token and a readable label. JAXB uses the
 * @XmlEnumValue tokens when reading or writing XML. fromPeripheralInterface gives the same
 * token-to-constant lookup for plain strings, and getDescription supplies display text.
 */
package com.obvaren.cocad.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * @brief a list of peripheral interfaces
 */
@XmlEnum
public enum PeripheralInterface {
	
	@XmlEnumValue("konica_driver")   KONICA_DRIVER("konica_driver",     "Konica Driver"),
	@XmlEnumValue("konicaminolta")   KONICA_MINOLTA("konicaminolta",    "Konica Minolta"),
	@XmlEnumValue("kyocera")              KYOCERA("kyocera",            "Kyocera"),
	@XmlEnumValue("mpc2051")              MP_C2501("mpc2051",           "MPC 2051"),
	@XmlEnumValue("parallel")            PARALLEL("parallel",           "Parallel"),
	@XmlEnumValue("parallel_snmp")  PARALLEL_SNMP("parallel_snmp",      "Parallel SNMP"),
	@XmlEnumValue("ricohMP2501")        RICOH_MP_2501("ricohMP2501",    "Ricoh Multifunction 2501"), 		
	@XmlEnumValue("ricohMPC2051")      RICOH_MP_C2501("ricohMPC2051",   "Ricoh Multifunction Color 2051"),
	@XmlEnumValue("xeroxWC7120")     XEROX_WC_7120("xeroxWC7120",   "Xerox WorkCentre 7120"),
	@XmlEnumValue("xeroxWC7225")     XEROX_WC_7225("xeroxWC7225",   "Xerox WorkCentre 7225"),

	/**
	 * The lone semicolon closes the constant list. The trailing comma before it is legal, so new
	 * constants can go above it without editing the previous line.
	 */
	;

	private final String connection;
	private final String description;

	private PeripheralInterface(final String connection, final String description) {
		this.connection = connection;
		this.description = description;
	}

	public String getInterface() {
		return connection;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose token equals the
	 * argument ignoring case, so "KYOCERA" finds KYOCERA. An unknown token or null yields null,
	 * which callers must check.
	 */
	public static PeripheralInterface fromPeripheralInterface(final String connection) {
       	    for (PeripheralInterface peripheral : values()) {
                if (peripheral.connection.equalsIgnoreCase(connection)) {
                    return peripheral;
                }
            }
       	    return null;
   	}
}
