package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a netZcom transaction request; the constant maps to its exact XML string.
 */
@XmlType(name = "TransactionType")
@XmlEnum
public enum TransactionType {

    /**
     * The XML string must match the schema exactly. Renaming the Java constant does not change
     * what is written or read.
     */
    @XmlEnumValue("FinesPayment")
    FINESPAYMENT("FinesPayment");
    private final String value;

    TransactionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
