package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping of key integer to human readable form of the type of authentication needed for PayPal server integration. Additional
 * types may be added here.
 * List of methods populated throughout the class: keyToTypeMap.
 * 
 */
public class PayPalAuthenticationType implements Serializable {
	private static final long serialVersionUID = -5681407372185104638L;
	
	/**
	 * Must stay declared above the constants, since their constructors write into it during static
	 * initialization.
	 */
	private static final Map<Integer, PayPalAuthenticationType> keyToTypeMap = new HashMap<Integer, PayPalAuthenticationType>();  
	
	private static final int API_SIGNATURE_KEY = 0;
	private static final int CERTIFICATE_KEY = 1;
	
	/**
	 * Keys must be unique; a repeated key replaces the earlier map entry and makes equals treat
	 * both as the same.
	 */
	public static final PayPalAuthenticationType ApiSignature = new PayPalAuthenticationType(API_SIGNATURE_KEY, "API Signature Credential");
	public static final PayPalAuthenticationType CertificateFile = new PayPalAuthenticationType(CERTIFICATE_KEY, "Certificate File");
	
	private int key;
	private String desc;
	
	/**
	 * A UI-friendly mapping of types to specific strings.
	 * 
	 * @param key: A unique key.
	 * @param desc: A UI-friendly desc.
	 */
	private PayPalAuthenticationType(int key, String desc) {
		this.key = key;
		this.desc = desc;
		
		// Each instance registers itself, so findByKey and getAll see every constant.
		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Returns a list of all PayPal authentication types.
	 *
	 * @return An ordered list from lowest to highest ID.
	 */
	public static List<PayPalAuthenticationType> getAll() {
		// A snapshot copy of the map values, wrapped read-only. Changes to the returned list never
		// reach the registry.
		return Collections.unmodifiableList(new ArrayList<PayPalAuthenticationType>(keyToTypeMap.values()));
	}
	
	/**
	 * Returns the actual PayPalAuthenticationType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayPalAuthenticationType findByKey(int key) {
		// Boxes the key and delegates, so both overloads share one lookup.
		return findByKey(new Integer(key));
	}
	
	/**
	 * Returns the actual PayPalAuthenticationType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayPalAuthenticationType findByKey(Integer key) {
		// Null or unknown keys return null.
		return keyToTypeMap.get(key);
	}
	
	/* *****************
	 * * Getters
	 * ***************** */
	
	/**
	 * Returns the key associated with this object.
	 * 
	 * @return Key that uniquely identifies this object.
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * Returns the desc associated with this object.
	 * 
	 * @return desc given to this object.
	 */
	public String getDesc() {
		return desc;
	}
	
	/* *****************
	 * * Object Overrides
	 * ***************** */
	
	/**
	 * Overrides the default Object.equals method. If obj and this are both
	 * the instance of PayPalAuthenticationType, the key are compared to see if they are same;
	 *
	 * @param obj: - given what compare to.
     * @return - If obj and this are both the instance of PayPalAuthenticationType and 
     * they have the same key.
     * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
        if (this == obj)
        {
        	return true;
        }
        
        if (obj instanceof PayPalAuthenticationType)
        {
            // Equality is by key only, consistent with hashCode.
            return key == ((PayPalAuthenticationType)obj).key;
        }
        
        return false;
    }

	/**
	 * Generates a hash code based on the inner ID field.
	 * 
     * @return hash code.
     */
	@Override
	public int hashCode() {
		return key;
	}
}
