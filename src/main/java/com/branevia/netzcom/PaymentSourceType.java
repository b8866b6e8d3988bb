package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PaymentSourceType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="PaymentSourceType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Unknown"/>
 *     &lt;enumeration value="Cash"/>
 *     &lt;enumeration value="DebitCard"/>
 *     &lt;enumeration value="CreditCard"/>
 *     &lt;enumeration value="Bonus"/>
 *     &lt;enumeration value="Gift"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PaymentSourceType")
@XmlEnum
public enum PaymentSourceType {

	/**
	 * Each constant carries its schema string twice, once for JAXB in the annotation and once in
	 * the constructor for value() and fromValue(); both must change together.
	 */
	@XmlEnumValue("Unknown")
	UNKNOWN("Unknown"), @XmlEnumValue("Cash")
	CASH("Cash"), @XmlEnumValue("DebitCard")
	DEBIT_CARD("DebitCard"), @XmlEnumValue("CreditCard")
	CREDIT_CARD("CreditCard"), @XmlEnumValue("Bonus")
	BONUS("Bonus"), @XmlEnumValue("Gift")
	GIFT("Gift");
	private final String value;

	PaymentSourceType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Lookup is case-sensitive and exact, so "cash" or " Cash" fails. A null argument never
	 * matches and ends in IllegalArgumentException with a null message, not a
	 * NullPointerException.
	 */
	public static PaymentSourceType fromValue(String v) {
		for (PaymentSourceType c : PaymentSourceType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
