/*
 * Tests whether a card brand's bit is set in an int mask that encodes the accepted card types,
 * with one bit per brand.
 */
package com.valvizo.types;

/**
 * Bit flags for the accepted credit card types.
 */
public class CreditCardMask {
    public static final int AMERICAN_EXPRESS_BIT = 0x0001;
    public static final int VISA_BIT = 0x0002;
    public static final int MASTERCARD_BIT = 0x0004;
    public static final int DISCOVER_BIT = 0x0008;

    public static boolean containsAmericanExpress(int creditCardMask) {
        // Each test masks out the other bits; for mask 0x0006, Visa and MasterCard return true,
        // while American Express and Discover return false.
        return (creditCardMask & AMERICAN_EXPRESS_BIT) == AMERICAN_EXPRESS_BIT;
    }

    public static boolean containsVisa(int creditCardMask) {
        return (creditCardMask & VISA_BIT) == VISA_BIT;
    }

    public static boolean containsMasterCard(int creditCardMask) {
        return ((creditCardMask & MASTERCARD_BIT) == MASTERCARD_BIT);
    }

    public static boolean containsDiscover(int creditCardMask) {
        return (creditCardMask & DISCOVER_BIT) == DISCOVER_BIT;
    }
}
