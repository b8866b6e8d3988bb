/*
 * Defines the accepted payment sources as fixed constants, each with a string id and a display
 * description, and looks them up by id. The private constructor registers each constant in a
 * static map, so the set is closed once the class has loaded. Equality compares the hash codes of
 * the ids.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PaymentSourceType implements Serializable
{
    private static final long serialVersionUID = -8266657333371776556L;
    // Filled by the constructor with every payment source declared below
    private static final Map<String, PaymentSourceType> keyToTypeMap = new HashMap<String, PaymentSourceType>(20);

    private String id;
    private String description;

    private PaymentSourceType(String id, String desc)
    {
        this.id = id;
        this.description = desc;
        keyToTypeMap.put(id, this);
    }

    /**
     * The id and the description differ only for the admin adjustment source.
     */
    public static final PaymentSourceType PAYMENT_SOURCE_CASH = new PaymentSourceType("Cash", "Cash");
    public static final PaymentSourceType PAYMENT_SOURCE_DEBITCARD = new PaymentSourceType("DebitCard", "DebitCard");
    public static final PaymentSourceType PAYMENT_SOURCE_CREDITCARD = new PaymentSourceType("CreditCard", "CreditCard");
    public static final PaymentSourceType PAYMENT_SOURCE_ACCOUNT = new PaymentSourceType("Account", "Account");
    public static final PaymentSourceType PAYMENT_SOURCE_ADMINADJ = new PaymentSourceType("AdminAdj", "Admin Adjustment");


    public static final PaymentSourceType find(String typeId)
    {
        // Returns null for an unknown id, and also for null, since no constant has a null id.
        return keyToTypeMap.get(typeId);
    }

    public static List<PaymentSourceType> getTranTypeCollection()
    {
        // Returns a read-only snapshot in HashMap order, not the order declared above.
        return Collections.unmodifiableList(new ArrayList<PaymentSourceType>(keyToTypeMap.values()));
    }

    public String getId()
    {
        return id;
    }

    public String getDescription()
    {
        return description;
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    public boolean equals(Object that)
    {
        if (this == that)
            return true;
        else if (that instanceof PaymentSourceType)
        {
            // Both hash codes come from String.hashCode of the ids, so "Cash" compared with "Cash"
            // is true.
            return (this.hashCode() == that.hashCode());
        }
        else
            return false;
    }

}
