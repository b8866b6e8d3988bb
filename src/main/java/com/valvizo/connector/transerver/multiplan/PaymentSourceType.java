/*
 * Binds the PaymentSourceType XML enumeration to Java constants, each holding its exact wire
 * string. JAXB maps the constants through the @XmlEnumValue strings, and value and fromValue give
 * the same mapping by hand.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PaymentSourceType")
@XmlEnum
public enum PaymentSourceType {

    @XmlEnumValue("Unknown")
    UNKNOWN("Unknown"),
    @XmlEnumValue("Cash")
    CASH("Cash"),
    @XmlEnumValue("DebitCard")
    DEBIT_CARD("DebitCard"),
    @XmlEnumValue("CreditCard")
    CREDIT_CARD("CreditCard"),
    @XmlEnumValue("Bonus")
    BONUS("Bonus"),
    @XmlEnumValue("Gift")
    GIFT("Gift"),
    @XmlEnumValue("netZcore")
    NETZCORE("netZcore");
    private final String value;

    PaymentSourceType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants with a case-sensitive equals: "Cash" gives CASH, while "cash" or null
     * throws IllegalArgumentException.
     */
    public static PaymentSourceType fromValue(String v) {
        for (PaymentSourceType c: PaymentSourceType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
