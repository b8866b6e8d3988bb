package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Status of a netZcom account; the constant maps to its exact XML string.
 */
@XmlType(name = "AccountStatus")
@XmlEnum
public enum AccountStatus {

    /**
     * Only ACTIVE is bound, so any other status string has no constant here.
     */
    @XmlEnumValue("Active")
    ACTIVE("Active");
    private final String value;

    AccountStatus(String v) {
        value = v;
    }

    /**
     * Returns the XML string, for example "Active" for ACTIVE.
     */
    public String value() {
        return value;
    }
}
