/*
 * Pairs each authentication type constant with the string used in the XML schema. value() and
 * fromValue() convert between the two exactly as the @XmlEnumValue names do.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuthType")
@XmlEnum
public enum AuthType {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("CardNumber")
    CARD_NUMBER("CardNumber"),
    @XmlEnumValue("NetworkID")
    NETWORK_ID("NetworkID"),
    @XmlEnumValue("CardNumberWithDepartmentCode")
    CARD_NUMBER_WITH_DEPARTMENT_CODE("CardNumberWithDepartmentCode"),
    @XmlEnumValue("NetworkIDWithDepartmentCode")
    NETWORK_ID_WITH_DEPARTMENT_CODE("NetworkIDWithDepartmentCode"),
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
     * The match is exact and case-sensitive, so fromValue("ClientID") gives CLIENT_ID. Any other
     * string, null included, throws IllegalArgumentException.
     */
    public static AuthType fromValue(String v) {
        for (AuthType c : AuthType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
