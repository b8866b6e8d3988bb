package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents how the credit card information was entered.
 */
@SuppressWarnings( { "serial", "CollectionWithoutInitialCapacity", "NumberEquality" } )
public class CreditCardEntryMethodType implements Serializable {

    private static final long serialVersionUID = 1922904989275148193L;
    // Declared before the constants so it exists when their constructors register them.
    private static final Map<Integer, CreditCardEntryMethodType> keyToTypeMap = new HashMap<Integer, CreditCardEntryMethodType>();

    // Fields.
    private int key;
    private String name;

    // Pre-defined entry types (immutable).
    private static final int SWIPE_KEY = 0;
    private static final int ENTERED_KEY = 1;
    public static final CreditCardEntryMethodType Swipe = new CreditCardEntryMethodType(SWIPE_KEY, "Swipe");
    public static final CreditCardEntryMethodType Entered = new CreditCardEntryMethodType(ENTERED_KEY, "Entered");

    /**
     * Creates a new CreditCardEntryMethodType object.
     * @param key The key.
     * @param name The name.
     */
    private CreditCardEntryMethodType(int key, String name) {

        this.key = key;
        this.name = name;
        keyToTypeMap.put(key, this);
    }

    /**
     * Retrieves an entry method type based on its associated key.
     * @param key The entry method type key.
     * @return The requested entry method type.
     */
    @SuppressWarnings( { "AutoboxedValue" } )
    public static CreditCardEntryMethodType findByKey(int key) {

        // Boxes the key so the lookup goes through the Integer overload.
        return findByKey(new Integer(key));
    }

    /**
     * Retrieves an entry method type based on its associated key.
     * @param key The entry method type key.
     * @return The requested entry method type.
     */
    public static CreditCardEntryMethodType findByKey(Integer key) {

        // Returns null for a key with no entry, and for null.
        return keyToTypeMap.get(key);
    }

    /**
     * Retrieves the key value associated with this entry method type.
     * @return The key.
     */
    public int getKey() {

        return key;
    }

    /**
     * Retrieves the name associated with this entry method type.
     * @return The name.
     */
    public String getName() {

        return name;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }
        else if (obj instanceof CreditCardEntryMethodType) {

            // Key alone decides equality, matching hashCode.
            return key == ((CreditCardEntryMethodType)obj).key;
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
