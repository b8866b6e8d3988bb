package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping of key integer to user readable string that describes the pay station authentication type.
 * List of objects listed throughout the class: keyToTypeMap.
 * 
 */
public class PayStationAuthenticationType implements Serializable {
	private static final long serialVersionUID = -7402036904190449099L;
	
	/** A list of a types by key ID. */
	private static final Map<Integer, PayStationAuthenticationType> keyToTypeMap = new HashMap<Integer, PayStationAuthenticationType>();
	
	// IDs used as key value pairs
	private static final int STANDARD_AUTH_KEY = 0;
	/**
	 * Keys must be unique; a duplicate replaces the earlier entry and collides in equals.
	 */
	private static final int CARD_SWIPE_AUTH_KEY = 1;
	private static final int NO_AUTH_KEY = 2;
	private static final int STANDARD_CARD_SWIPE_AUTH_KEY = 3;
	
	public static final PayStationAuthenticationType standardAuth = new PayStationAuthenticationType(STANDARD_AUTH_KEY, "Standard");
	public static final PayStationAuthenticationType cardSwipeAuth = new PayStationAuthenticationType(CARD_SWIPE_AUTH_KEY, "Card Swipe");
	public static final PayStationAuthenticationType noAuth = new PayStationAuthenticationType(NO_AUTH_KEY, "None");
	/**
	 * Key 3 is a separate type with its own key, not a combination derived from keys 0 and 1.
	 */
	public static final PayStationAuthenticationType standardCardSwipeAuth = new PayStationAuthenticationType(STANDARD_CARD_SWIPE_AUTH_KEY, "Standard & Card Swipe");
	
	private final int key;
	private final String desc;
	
	/**
	 * A UI-friendly mapping of types to specific strings.
	 * 
	 * @param key: A unique key.
	 * @param desc: A UI-friendly description of this type.
	 */
	private PayStationAuthenticationType(int key, String desc) {
		this.key = key;
		this.desc = desc;
		
		// Registration in the constructor keeps findByKey and asCollection complete.
		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Returns the actual PayStationAuthenticationType from which a specific ID
	 * is registered.
	 * 
	 * @param id: ID to lookup or null if the ID not found.
	 * @return Actual object that matches the ID, or null.
	 */
	public static PayStationAuthenticationType findByKey(int id) {
		// Boxes and delegates so both overloads share one lookup.
		return findByKey(new Integer(id));
	}
	
	/**
	 * Returns the actual PayStationAuthenticationType from which a specific ID
	 * is registered.
	 * 
	 * @param id: ID to lookup or null if the ID not found.
	 * @return Actual object that matches the ID, or null.
	 */
	public static PayStationAuthenticationType findByKey(Integer id) {
		// Null or unregistered IDs return null.
		return keyToTypeMap.get(id);
	}
	
	/**
	 * Returns a list containing the complete collection of all pay station
	 * authentication types.
	 *
	 * @return Immutable collection of pay station authentication types.
	 */
	public static List<PayStationAuthenticationType> asCollection() {
		// A read-only copy of the registered types.
		return Collections.unmodifiableList(new ArrayList<PayStationAuthenticationType>(keyToTypeMap.values()));
	}
	
	/* *****************
	 * * Getters
	 * ***************** */
	
	/**
	 * Returns the ID associated with this object. This value uniquely identifies
	 * this type to the system.
	 * 
	 * @return ID that uniquely identifies this object.
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * Returns the description associated with this object. This string is
	 * designed to be UI-friendly, i.e., user readable.
	 * 
	 * @return Description given to this object.
	 */
	public String getDesc() {
		return desc;
	}
	
	/* *****************
	 * * Object Overrides
	 * ***************** */
	
	/**
	 * Overrides the default Object.equals method. If that and this are both
	 * the instance of PayStationAuthenticationType, the ID are compared to see if they are same. This
	 * object will not match a null type.
	 *
	 * @param that: other object being compared.
	 * @return If obj and this are both the instance of PayStationAuthenticationType and they have
	 * the same ID.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object that) {
        if (this == that) {
        	return true;
        }
        
        if (that instanceof PayStationAuthenticationType) {
            // Matches by key only, consistent with hashCode.
            return key == ((PayStationAuthenticationType)that).key;
        }
        
        return false;
    }

	/**
	 * Generates a hash code based on the inner ID field.
	 * 
     * @return Hash code.
     */
	@Override
	public int hashCode() {
		return key;
	}

}
