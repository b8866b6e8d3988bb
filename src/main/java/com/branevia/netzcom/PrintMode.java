package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PrintMode.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="PrintMode">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="None"/>
 *     &lt;enumeration value="MealsPlan"/>
 *     &lt;enumeration value="MealsWeek"/>
 *     &lt;enumeration value="AmountPlan"/>
 *     &lt;enumeration value="AvailableMeals"/>
 *     &lt;enumeration value="UnlimitedEntry"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PrintMode")
@XmlEnum
public enum PrintMode {

	/**
	 * The annotation strings drive XML mapping, while the constructor strings drive value() and
	 * fromValue(); a rename has to keep the two identical.
	 */
	@XmlEnumValue("None")
	NONE("None"), @XmlEnumValue("MealsPlan")
	MEALS_PLAN("MealsPlan"), @XmlEnumValue("MealsWeek")
	MEALS_WEEK("MealsWeek"), @XmlEnumValue("AmountPlan")
	AMOUNT_PLAN("AmountPlan"), @XmlEnumValue("AvailableMeals")
	AVAILABLE_MEALS("AvailableMeals"), @XmlEnumValue("UnlimitedEntry")
	UNLIMITED_ENTRY("UnlimitedEntry");
	private final String value;

	PrintMode(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive. Unknown or null input throws IllegalArgumentException
	 * instead of falling back to NONE.
	 */
	public static PrintMode fromValue(String v) {
		for (PrintMode c : PrintMode.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
