/*
 * Lists the ways a client can be identified, and ties each constant to the exact XML string that
 * JAXB reads and writes for it. value() returns that string, and fromValue() turns a string back
 * into a constant by exact, case-sensitive match.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for AuthType.
 *
 */
@XmlType(name = "AuthType")
@XmlEnum
public enum AuthType {

    /**
     * Enumeration value for <code>Unknown</code>.
     * 
     */
    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),

    /**
     * Enumeration value for <code>CardNumber</code>.
     * 
     */
    @XmlEnumValue("CardNumber")
    CARD_NUMBER("CardNumber"),

    /**
     * Enumeration value for <code>NetworkID</code>.
     * 
     */
    @XmlEnumValue("NetworkID")
    NETWORK_ID("NetworkID"),

    /**
     * Enumeration value for <code>CardNumberWithDepartmentCode</code>.
     * 
     */
    @XmlEnumValue("CardNumberWithDepartmentCode")
    CARD_NUMBER_WITH_DEPARTMENT_CODE("CardNumberWithDepartmentCode"),

    /**
     * Enumeration value for <code>NetworkIDWithDepartmentCode</code>.
     * 
     */
    @XmlEnumValue("NetworkIDWithDepartmentCode")
    NETWORK_ID_WITH_DEPARTMENT_CODE("NetworkIDWithDepartmentCode"),

    /**
     * Enumeration value for <code>ClientID</code>.
     * 
     */
    @XmlEnumValue("ClientID")
    CLIENT_ID("ClientID");
    private final String value;

    AuthType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all six constants in order; for example, "NetworkID" yields NETWORK_ID, while
     * "networkid" matches none.
     */
    public static AuthType fromValue(String v) {
        for (AuthType c: AuthType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for null or unknown input, because equals(null) is false; the exception message
        // is the rejected string.
        throw new IllegalArgumentException(v);
    }

}
