/*
 * Registers each supported payment gateway under an integer key, together with a short label, a
 * longer label and the fully qualified name of its implementing class held as a string. Each
 * private constructor call adds the instance to a static map, and findByKey reads that map.
 * Equality and hashing both use the key alone.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a credit card gateway type.
 */
public class CreditCardGatewayType {

    /**
     * Declared before the gateway constants so it is already initialized when their constructors
     * run, because static initializers run in textual order.
     */
    private static final Map<Integer, CreditCardGatewayType> keyToTypeMap = new HashMap<Integer, CreditCardGatewayType>();

    private int key;
    private String shortName;
    private String longName;
    private String gatewayClass;

    /**
     * The only public key constant; it belongs to InvalidGateway, the one entry whose gateway
     * class is null.
     */
    public static final int INVALID_GATEWAY_TYPE_KEY = -1;
    private static final int QUIKPAY_KEY = 1;
    private static final int PAYPAL_KEY = 2;
    private static final int PAYPAL_WEBSITE_STANDARD_KEY = 3;
    private static final int AUTH_NET_KEY = 4;
    private static final int TOUCH_NET_KEY = 5;
    private static final int CASH_NET_KEY = 6;
    private static final int PAYFLOW_PRO_KEY = 7;
    private static final int PAYFLOW_LINK_KEY = 8;
    private static final int OFFICIAL_PAYMENTS_KEY = 9;

    /**
     * Registered like any other entry, so findByKey(-1) returns this instance rather than null.
     */
    public static CreditCardGatewayType InvalidGateway = new CreditCardGatewayType(INVALID_GATEWAY_TYPE_KEY, "Invalid",
            "Invalid credit card gateway type", null);
    public static CreditCardGatewayType PayPalProGateway = new CreditCardGatewayType(PAYPAL_KEY, "PayPal Pro",
            "PayPal Payments Pro", "com.valvizo.creditcard.gateway.PayPalProCreditCardPaymentGateway");
    public static CreditCardGatewayType PayPalStandardGateway = new CreditCardGatewayType(PAYPAL_WEBSITE_STANDARD_KEY,
            "PayPal Standard", "PayPal Payments Standard", "com.valvizo.creditcard.gateway.PayPalStandardCreditCardPaymentGateway");
    public static CreditCardGatewayType QuikPAYGateway = new CreditCardGatewayType(QUIKPAY_KEY, "QuikPAY", "QuikPAY",
            "com.valvizo.creditcard.gateway.QuikPAYCreditCardPaymentGateway");
    public static CreditCardGatewayType AuthNetSIMGateway = new CreditCardGatewayType(AUTH_NET_KEY, "Authorize.Net SIM",
            "Authorize.Net SIM", "com.valvizo.creditcard.gateway.AuthNetSIMCreditCardPaymentGateway");
    /**
     * Uses TOUCH_NET_KEY, so findByKey(5) returns this entry.
     */
    public static CreditCardGatewayType PelmeLinGateway = new CreditCardGatewayType(TOUCH_NET_KEY, "PelmeLin", "PelmeLin",
            "com.valvizo.creditcard.gateway.PelmeLinPaymentGateway");
    public static CreditCardGatewayType CashNetGateway = new CreditCardGatewayType(CASH_NET_KEY, "CashNet", "CashNet",
            "com.valvizo.creditcard.gateway.CashNetCreditCardPaymentGateway");
    public static CreditCardGatewayType PayflowProGateway = new CreditCardGatewayType(PAYFLOW_PRO_KEY, "Payflow Pro", "Payflow Pro",
            "com.valvizo.creditcard.gateway.PayflowProCreditCardPaymentGateway");
    public static CreditCardGatewayType PayflowLinkGateway = new CreditCardGatewayType(PAYFLOW_LINK_KEY, "Payflow Link", "Payflow Link",
            "com.valvizo.creditcard.gateway.PayflowLinkCreditCardPaymentGateway");
    public static CreditCardGatewayType OfficialPaymentsGateway = new CreditCardGatewayType(OFFICIAL_PAYMENTS_KEY, "Official Payments", "Official Payments",
            "com.valvizo.creditcard.gateway.OfficialPaymentsCreditCardPaymentGateway");

    private CreditCardGatewayType(int key, String shortName, String longName, String gatewayClass) {
        this.key = key;
        this.shortName = shortName;
        this.longName = longName;
        this.gatewayClass = gatewayClass;

        // Each key is used by only one constant, so every constant stays reachable through
        // findByKey.
        keyToTypeMap.put(key, this);
    }

    public static CreditCardGatewayType findByKey(int key) {
        // Boxes the key and delegates to the Integer overload, so both overloads share one lookup.
        return findByKey(new Integer(key));
    }

    public static CreditCardGatewayType findByKey(Integer key) {
        // Returns null for a key with no registered gateway, such as 0 or 10, and for a null
        // argument.
        return keyToTypeMap.get(key);
    }

    public final int getKey() {
        return key;
    }

    public final String getShortName() {
        return shortName;
    }

    public final String getLongName() {
        return longName;
    }

    /**
     * Only a class name is stored; nothing here loads or instantiates that class, and it is null
     * for InvalidGateway.
     */
    public final String getGatewayClass() {
        return gatewayClass;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }
        else if (obj instanceof CreditCardGatewayType) {

            // Two gateways are equal exactly when their keys match, which agrees with hashCode
            // returning the key.
            return key == ((CreditCardGatewayType)obj).key;

        }
        else {

            return false;
        }
    }

    @Override
    public int hashCode() {

        return key;
    }
}
