/*
 * Binds the PrintMode XML enumeration to Java constants, each holding its exact wire string. JAXB
 * maps the constants through the @XmlEnumValue strings, and value and fromValue give the same
 * mapping by hand.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PrintMode")
@XmlEnum
public enum PrintMode {

    @XmlEnumValue("None")
    NONE("None"),
    @XmlEnumValue("MealsPlan")
    MEALS_PLAN("MealsPlan"),
    @XmlEnumValue("MealsWeek")
    MEALS_WEEK("MealsWeek"),
    @XmlEnumValue("AmountPlan")
    AMOUNT_PLAN("AmountPlan"),
    @XmlEnumValue("AvailableMeals")
    AVAILABLE_MEALS("AvailableMeals"),
    @XmlEnumValue("UnlimitedEntry")
    UNLIMITED_ENTRY("UnlimitedEntry");
    private final String value;

    PrintMode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants with an exact, case-sensitive match: "MealsWeek" gives MEALS_WEEK, while
     * "MEALS_WEEK" or null throws IllegalArgumentException.
     */
    public static PrintMode fromValue(String v) {
        for (PrintMode c: PrintMode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
