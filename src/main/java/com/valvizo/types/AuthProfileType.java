package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Different types of authentication profiles.
 */
public class AuthProfileType {
    
    /**
     * Both collections have to be declared before the constants that fill them through the
     * constructor.
     */
    private static final Map<Integer, AuthProfileType> keyToTypeMap = new HashMap<Integer, AuthProfileType>();
    /**
     * Not final, and getOrderedList returns this list directly, so callers can change the shared
     * contents.
     */
    private static List<AuthProfileType> orderedList = new ArrayList<AuthProfileType>();
    
    private static final int STANDARD_AUTH_KEY = 0;
    private static final int SWIPE_ONLY_AUTH_KEY = 1;
    
    public static final AuthProfileType StandardAuth = new AuthProfileType(STANDARD_AUTH_KEY, "Standard Authentication");
    public static final AuthProfileType SwipeOnlyAuth = new AuthProfileType(SWIPE_ONLY_AUTH_KEY, "Card Swipe Authentication");
    
    private int key;
    private String desc;
    
    /**
     * Private constructor.
     * @param key
     * @param desc
     */
    private AuthProfileType(int key, String desc) {
	this.key = key;
	this.desc = desc;
	AuthProfileType.keyToTypeMap.put(key, this);
	AuthProfileType.orderedList.add(this);

    }
    
    /**
     * Find the given auth profile type by the integer key.
     * @param key
     */
    public static AuthProfileType findByKey(int key) {
	// Boxes and delegates; an unknown key gives null.
	return AuthProfileType.findByKey(new Integer(key));
    }

    /**
     * Find the given auth profile type by the integer key.
     * @param key
     */
    public static AuthProfileType findByKey(Integer key) {
	return AuthProfileType.keyToTypeMap.get(key);
    }
    
    /**
     * @return Returns the set of auth profile types to a generic list.
     */
    public static List<AuthProfileType> getAll() {
	// Unlike getOrderedList, this returns a read-only copy whose order comes from the HashMap.
	return Collections.unmodifiableList(new ArrayList<AuthProfileType>(AuthProfileType.keyToTypeMap.values()));
    }
    
    public static List<AuthProfileType> getOrderedList() {
        // Returns the live list in declaration order, not a copy.
        return orderedList;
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
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj instanceof AuthProfileType) {
	    return (this.hashCode() == obj.hashCode());
	}
	return false;
    }
}
