package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys for access levels.
 */
public class AccessLevel implements Serializable {
       

    private static final long serialVersionUID = -2678899942093393433L;
    /**
     * Must precede the constants, which register themselves here when they are built.
     */
    private static final Map<Character, AccessLevel> keyToTypeMap = new HashMap<Character, AccessLevel>();
    private static final List<AccessLevel> orderedList = new ArrayList<AccessLevel>();
    
    
    private char key;
    private String desc;
    
    public static final AccessLevel Site = new AccessLevel('S', "Site");
    public static final AccessLevel Group = new AccessLevel('G', "Group");
    public static final AccessLevel Region = new AccessLevel('R', "Region");
    public static final AccessLevel Customer = new AccessLevel('C', "Customer");
    /**
     * The constant is named Reseller, but its key is 'A' and its description is "Agent".
     */
    public static final AccessLevel Reseller = new AccessLevel('A', "Agent");
    public static final AccessLevel Vendor = new AccessLevel('V', "Vendor");
    public static final AccessLevel None = new AccessLevel('N', "None");
    
    /**
     * Available public constructor
     * @param key
     * @param desc
     */
    public AccessLevel(char key, String desc) {
	this.key = key;
	this.desc = desc;
	AccessLevel.keyToTypeMap.put(key, this);
	AccessLevel.orderedList.add(this);
	    
    }

    /**
     * Find the given access level by code, or None if unknown
     */
    public static AccessLevel find(char key) {
	AccessLevel accessType = null;
	// A key that is not registered falls back to None instead of returning null.
	accessType = AccessLevel.keyToTypeMap.get(key);
	if (accessType == null)
	    accessType = None;
	return accessType;
    }

    public static List<AccessLevel> getAsList() {
	// Returns a read-only snapshot, so later registrations do not appear in a list already
	// returned.
	return Collections.unmodifiableList(new ArrayList<AccessLevel>(AccessLevel.orderedList));
    }

    public static AccessLevel find(String key) {
	// A null or empty string maps to None; otherwise only the first character counts, so "Site"
	// resolves to 'S'.
	return find(key == null || key.length() == 0 ? 
		   None.key : key.charAt(0));
    }

    /**
     * Get the access control key.
     * This should be a single character identifier.
     * @return char
     */
    public char getKey() {
	return key;
    }          
    
    /**
     * @return Returns the desc.
     */
    public String getDesc() {
	return desc;
    }

    /**
     * Print char as a string
     */
    public String toString() {
	return String.valueOf(key);
    }

    /**
     * Get the hashcode of the object
     */
    public int hashCode() {
	return new Character(key).hashCode();
    }

    /**
     * Check for equality
     */
    public boolean equals(Object that) {
	if (this == that) {
	    return true;
	}
	if (that instanceof AccessLevel) {
	    // Equal exactly when the keys match, since hashCode comes from the key.
	    return (that.hashCode() == this.hashCode());
	}
	return false;
    }
}
