package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Types for account search.
 */
public class AccountSearchType {

    /**
     * Declared before the constants so that their constructors can register into it.
     */
    private static final Map<Integer, AccountSearchType> keyToTypeMap = new HashMap<Integer, AccountSearchType>();
    
    private int key;
    private String desc;
    
    public static final AccountSearchType userSearch = new AccountSearchType(0, "User Search");
    public static final AccountSearchType directorySearch = new AccountSearchType(1, "Directory Search");
    
    /**
     * Private constructor.
     * @param key
     * @param desc
     */
     private AccountSearchType(int key, String desc) {
	this.key = key;
	this.desc = desc;
	AccountSearchType.keyToTypeMap.put(key, this);

    }
    
    /**
     * Find the given search type by the integer key.
     * @param key
     */
    public static AccountSearchType findByKey(int key) {
	// Boxes the int and delegates; an unknown key returns null.
	return AccountSearchType.findByKey(new Integer(key));
    }
    
    /**
     * Find the given search type by the integer key.
     * @param key
     */
    public static AccountSearchType findByKey(Integer key) {
	return AccountSearchType.keyToTypeMap.get(key);
    }
    
    /**
     * @return Returns the integer key for the type.
     */
    public int getKey() {
	return key;
    }

    /**
     * @return Returns the description.
     */
    public String getDesc() {
	return desc;
    }

    public int hashCode() {
	return this.key;
    }

    /**
     * Check for equality
     */
    public boolean equals(Object that) {
	if (this == that) {
	    return true;
	}
	if (that instanceof AccountSearchType) {
	    return (that.hashCode() == this.hashCode());
	}
	return false;
    }
}
