/*
 * Holds a fixed set of countries, each with a display name and a two-letter abbreviation. Each
 * private constructor call registers the instance twice: in a map keyed by abbreviation for
 * lookup, and in a list that keeps declaration order for display. The static fields below create
 * every instance during class initialization, so both collections are complete before any static
 * method can run.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryType {

    /**
     * Both collections are declared before the country constants so they are initialized first;
     * placed below them, they would still be null when the constructors run.
     */
    private static final Map<String, CountryType> keyToTypeMap = new HashMap<String, CountryType>();
    /**
     * Keeps declaration order, which getList hands out unchanged.
     */
    private static final List<CountryType> orderedList = new ArrayList<CountryType>();

    private String name;
    private String abbreviation;

    /**
     * Declared first, so it heads getList ahead of the remaining entries, which follow
     * alphabetically by name.
     */
    public static CountryType United_States = new CountryType("United States", "US");
    public static CountryType Anguilla = new CountryType("Anguilla", "AI");
    public static CountryType Argentina = new CountryType("Argentina", "AR");
    public static CountryType Australia = new CountryType("Australia", "AU");
    public static CountryType Austria = new CountryType("Austria", "AT");
    public static CountryType Belgium = new CountryType("Belgium", "BE");
    public static CountryType Brazil = new CountryType("Brazil", "BR");
    public static CountryType Canada = new CountryType("Canada", "CA");
    public static CountryType Chile = new CountryType("Chile", "CL");
    public static CountryType China = new CountryType("China", "CN");
    public static CountryType Costa_Rica = new CountryType("Costa Rica", "CR");
    public static CountryType Cyprus = new CountryType("Cyprus", "CY");
    public static CountryType Czech_Republic = new CountryType("Czech Republic", "CZ");
    public static CountryType Denmark = new CountryType("Denmark", "DK");
    public static CountryType Dominican_Republic = new CountryType("Dominican Republic", "DO");
    public static CountryType Ecuador = new CountryType("Ecuador", "EC");
    public static CountryType Estonia = new CountryType("Estonia", "EE");
    public static CountryType Finland = new CountryType("Finland", "FI");
    public static CountryType France = new CountryType("France", "FR");
    public static CountryType Germany = new CountryType("Germany", "DE");
    public static CountryType Greece = new CountryType("Greece", "GR");
    public static CountryType Hong_Kong = new CountryType("Hong Kong", "HK");
    public static CountryType Hungary = new CountryType("Hungary", "HU");
    public static CountryType Iceland = new CountryType("Iceland", "IS");
    public static CountryType India = new CountryType("India", "IN");
    public static CountryType Ireland = new CountryType("Ireland", "IE");
    public static CountryType Israel = new CountryType("Israel", "IL");
    public static CountryType Italy = new CountryType("Italy", "IT");
    public static CountryType Jamaica = new CountryType("Jamaica", "JM");
    public static CountryType Japan = new CountryType("Japan", "JP");
    public static CountryType Latvia = new CountryType("Latvia", "LV");
    public static CountryType Lithuania = new CountryType("Lithuania", "LT");
    public static CountryType Luxembourg = new CountryType("Luxembourg", "LU");
    public static CountryType Malaysia = new CountryType("Malaysia", "MY");
    public static CountryType Malta = new CountryType("Malta", "MT");
    public static CountryType Mexico = new CountryType("Mexico", "MX");
    public static CountryType Netherlands = new CountryType("Netherlands", "NL");
    public static CountryType New_Zealand = new CountryType("New Zealand", "NZ");
    public static CountryType Norway = new CountryType("Norway", "NO");
    public static CountryType Poland = new CountryType("Poland", "PL");
    public static CountryType Portugal = new CountryType("Portugal", "PT");
    public static CountryType Singapore = new CountryType("Singapore", "SG");
    public static CountryType Slovakia = new CountryType("Slovakia", "SK");
    public static CountryType Slovenia = new CountryType("Slovenia", "SI");
    public static CountryType South_Africa = new CountryType("South Africa", "ZA");
    public static CountryType South_Korea = new CountryType("South Korea", "KR");
    public static CountryType Spain = new CountryType("Spain", "ES");
    public static CountryType Sweden = new CountryType("Sweden", "SE");
    public static CountryType Switzerland = new CountryType("Switzerland", "CH");
    public static CountryType Taiwan = new CountryType("Taiwan", "TW");
    public static CountryType Thailand = new CountryType("Thailand", "TH");
    public static CountryType Turkey = new CountryType("Turkey", "TR");
    public static CountryType United_Kingdom = new CountryType("United Kingdom", "GB");
    public static CountryType Uruguay = new CountryType("Uruguay", "UY");
    public static CountryType Venezuela = new CountryType("Venezuela", "VE");

    private CountryType(final String name, String abbreviation) {

        this.name = name;
        this.abbreviation = abbreviation;

        // A duplicate abbreviation would replace the earlier entry in the map, while both
        // instances would remain in the list.
        keyToTypeMap.put(abbreviation, this);
        orderedList.add(this);
    }

    public static List<CountryType> getList() {

        // Returns a read-only copy, so callers cannot add, remove or reorder entries in the shared
        // list.
        return Collections.unmodifiableList(new ArrayList<CountryType>(orderedList));
    }

    /**
     * Exact, case-sensitive map lookup: "GB" gives United_Kingdom, while "gb" or an unlisted code
     * returns null.
     */
    public static CountryType findByAbbreviation(String abbreviation) {

        return keyToTypeMap.get(abbreviation);
    }

    public String getName() {

        return name;
    }

    public String getAbbreviation() {

        return abbreviation;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }
        else if (obj instanceof CountryType) {

            // Abbreviations are compared ignoring case, so two instances whose abbreviations
            // differ only in letter case count as equal here.
            return abbreviation.equalsIgnoreCase(((CountryType)obj).abbreviation);

        }
        else {

            return false;
        }
    }

    @Override
    public int hashCode() {

        // Uses the abbreviation's own String hash, so hash-based collections group instances by
        // abbreviation.
        return abbreviation.hashCode();
    }
}
