/*
 * Describes four card brands by key, name, accepted leading digits and allowed length range. Each
 * private constructor call registers the instance in a static map keyed by card key. Lookup by
 * key, listing, and brand detection from a card number all read that map, and detection checks
 * prefixes only.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents all the major credit cards with known formats used to validate the
 * source credit card number.
 */
public class CreditCardType {

    /**
     * Declared above the constants, so it is initialized before their constructors register into
     * it, even though the constants appear after the constructor.
     */
    private static final Map<Integer, CreditCardType> keyToTypeMap = new HashMap<Integer, CreditCardType>();

    private final int key;
    private final String name;
    /**
     * Prefixes are stored as numbers and compared as their decimal strings; a null array would
     * accept any number.
     */
    private final Integer[] validPrefix;
    private final int minRequiredLength;
    private final int maxRequiredLength;

    // Card keys.
    public static final int AMERICANEXPRESS_KEY = 3;
    public static final int VISA_KEY = 1;
    public static final int MASTERCARD_KEY = 2;
    public static final int DISCOVER_KEY = 4;

    private CreditCardType(int key, String friendlyName, Integer[] validPrefix, int minRequiredLength,
            int maxRequiredLength) {
        this.key = key;
        this.name = friendlyName;
        this.validPrefix = validPrefix;
        this.minRequiredLength = minRequiredLength;
        this.maxRequiredLength = maxRequiredLength;

        keyToTypeMap.put(key, this);
    }

    public static final CreditCardType AMERICANEXPRESS = new CreditCardType(AMERICANEXPRESS_KEY, "American Express",
            new Integer[] { 34, 37 }, 15, 15);
    public static final CreditCardType VISA = new CreditCardType(VISA_KEY, "Visa", new Integer[] { 4 }, 13, 16);
    public static final CreditCardType MASTERCARD = new CreditCardType(MASTERCARD_KEY, "MasterCard", new Integer[] { 51,
            52, 53, 54, 55 }, 16, 16);
    public static final CreditCardType DISCOVER = new CreditCardType(DISCOVER_KEY, "Discover", new Integer[] { 6011,
            65 }, 16, 16);

    public int getKey() {
        return key;
    }

    private Integer[] getValidPrefix() {
        return validPrefix;
    }

    public int getMinCardLength() {
        return minRequiredLength;
    }

    public int getMaxCardLength() {
        return maxRequiredLength;
    }

    @Override
    public String toString() {
        return name;
    }

    public static CreditCardType getTypeByKey(int key) {
        return getTypeByKey(new Integer(key));
    }

    public static CreditCardType getTypeByKey(Integer key) {
        return keyToTypeMap.get(key);
    }

    public static List<CreditCardType> getAll() {
        // A read-only snapshot in HashMap iteration order, which is not the declaration order.
        return Collections.unmodifiableList(new ArrayList<CreditCardType>(keyToTypeMap.values()));
    }

    /**
     * Returns the first brand whose prefix matches, or null when none does; for "6011000000000004"
     * that is DISCOVER. The listed prefixes do not overlap, so the map's iteration order does not
     * change the result.
     */
    public static CreditCardType findCardTypeByNumber(String cardNumber) {
        CreditCardType cardType = null;

        for (CreditCardType nextCardType : keyToTypeMap.values()) {
            if (nextCardType.isNumberValid(cardNumber)) {
                cardType = nextCardType;
                break; // Found the card type
            }
        }

        return cardType;
    }

    public boolean isNumberValid(String cardNumber) {
        boolean numberValid = false;

        if (validPrefix != null) {
            for (Integer prefix : validPrefix) {
                // Compares against the decimal text of each prefix: "4111..." matches Visa's 4,
                // and "5500..." matches MasterCard's 55. Length and digit checks are not done
                // here, and a null card number throws NullPointerException.
                if (cardNumber.startsWith(prefix.toString())) {
                    numberValid = true;
                }
            }
        }
        else {
            numberValid = true;
        }

        return numberValid;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        else if (that instanceof CreditCardType) {
            return (this.key == ((CreditCardType)that).key);
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key;
    }

    public String getName() {
        return name;
    }
}
