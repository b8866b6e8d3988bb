package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the state of the credit card process.
 */
@SuppressWarnings({"serial", "NumberEquality"})
public class CreditCardProcessStatus {

    // Declared before the instances so each constructor can register into it.
    private static final Map<Integer, CreditCardProcessStatus> keyToTypeMap = new HashMap<Integer, CreditCardProcessStatus>();

    // Fields
    private int key;
    private String name;


    // Key values.
    private static final int STARTED_KEY = 0;
    private static final int PROCESSING_KEY = 1;
    private static final int CONFIRMED_KEY = 2;
    private static final int REJECTED_KEY = 3;
    private static final int COMPLETED_KEY = 4;
    private static final int ERROR_KEY = 5;
    private static final int CANCELED_KEY = 6;

    // Immutable instances.
    public static final CreditCardProcessStatus Started = new CreditCardProcessStatus(STARTED_KEY, "Started");
    public static final CreditCardProcessStatus Processing = new CreditCardProcessStatus(PROCESSING_KEY, "Processing");
    public static final CreditCardProcessStatus Confirmed = new CreditCardProcessStatus(CONFIRMED_KEY, "Confirmed");
    public static final CreditCardProcessStatus Rejected = new CreditCardProcessStatus(REJECTED_KEY, "Rejected");
    public static final CreditCardProcessStatus Completed = new CreditCardProcessStatus(COMPLETED_KEY, "Completed");
    public static final CreditCardProcessStatus Error = new CreditCardProcessStatus(ERROR_KEY, "Error");
    public static final CreditCardProcessStatus Canceled = new CreditCardProcessStatus(CANCELED_KEY, "Canceled");

    /**
     * Creates a new CreditCardProcessStatus instance for use in the enumeration system.
     * @param key The key value to use internally.
     * @param name The name of this status type.
     */
    private CreditCardProcessStatus(int key, String name) {

        this.key = key;
        this.name = name;

        keyToTypeMap.put(key, this);
    }

    /**
     * Retrieves a value that indicates whether the process failed or was incomplete.
     * @return True if incomplete or failed. Otherwise, false is returned.
     */
    public final boolean isIncompleteOrFailed() {

        // Every status other than Completed and Confirmed counts, including Started and
        // Processing; identity comparison works because instances come only from the constants.
        return this != Completed && this != Confirmed;
    }

    /**
     * Retrieves the constant associated with the specified key value.
     * @param key The key value to associated with the target constant.
     * @return The constant associated with the key.
     */
    public static CreditCardProcessStatus findByKey(int key) {

        // Returns null for keys outside 0 to 6.
        return findByKey(new Integer(key));
    }

    /**
     * Retrieves the constant associated with the specified key value.
     * @param key The key value to associated with the target constant.
     * @return The constant associated with the key.
     */
    public static CreditCardProcessStatus findByKey(Integer key) {

        return keyToTypeMap.get(key);
    }

    /**
     * Retrieves the key value associated with this instance.
     * @return The key.
     */
    public int getKey() {

        return key;
    }

    /**
     * Assigns the key value associated with this instance.
     * @param key The key.
     */
    public void setKey(int key) {

        this.key = key;
    }

    /**
     * Retrieves the name that belongs to this instance.
     * @return The name.
     */
    public String getName() {

        return name;
    }

    /**
     * Assigns the name for this instance.
     * @param name The name.
     */
    public void setName(String name) {

        this.name = name;
    }

    /**
     * Generates a hash value that identifies this instance.
     * @return The hash code.
     */
    @Override
    public int hashCode() {

        return key;
    }

    /**
     * Compares whether the hash codes for two instances are the same.
     * @param obj The target object to compare.
     * @return True if the hash codes are the same. Otherwise, false is returned.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }
        else if (obj instanceof CreditCardProcessStatus) {

            // Since hashCode returns the key, this compares keys.
            return hashCode() == obj.hashCode();

        }
        else {

            return false;
        }
    }


}
