package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping of key integer to PayPal environment type. Additional
 * types may be added here. 
 * List of methods populated throughout the class: keyToTypeMap.
 * 
 */
public class PayPalEnvironmentType implements Serializable {
	private static final long serialVersionUID = -624024148211601088L;
	
	/** A list of a types by key ID. */
	private static final Map<Integer, PayPalEnvironmentType> keyToTypeMap = new HashMap<Integer, PayPalEnvironmentType>();
	
	// IDs used as key value pairs for the base types.
	private static final int SANDBOX_KEY = 0;
	private static final int LIVE_KEY = 1;
	
	// Actual type definitions
	public static final PayPalEnvironmentType Sandbox = new PayPalEnvironmentType(SANDBOX_KEY, "Sandbox", "sandbox", "https://www.sandbox.paypal.com/cgi-bin/webscr");
	/**
	 * Each constant pairs a display name, the environment string, and the post-back URL for that
	 * environment.
	 */
	public static final PayPalEnvironmentType Live = new PayPalEnvironmentType(LIVE_KEY, "Live", "live", "https://www.paypal.com/cgi-bin/webscr");
	
	// Private fields
	private int key;
	private String desc;
	private String environment;
	private String postBackUrl;
	
	/**
	 * A UI-friendly mapping of types to specific strings.
	 * 
	 * @param key: A unique key.
	 * @param desc: A UI-friendly description of this type.
	 * @param environment: Environment string provided to the library
	 */
	private PayPalEnvironmentType(int key, String desc, String environment, String postBackUrl) {
		this.key = key;
		this.desc = desc;
		this.environment = environment;
		this.postBackUrl = postBackUrl;
		
		// Self-registration makes every constant reachable through findByKey and getAll.
		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Returns a list of all PayPal environment types.
	 *
	 * @return An ordered list from lowest to highest ID.
	 */
	public static List<PayPalEnvironmentType> getAll() {
		// Returns a read-only copy; the registry itself cannot be modified through it.
		return Collections.unmodifiableList(new ArrayList<PayPalEnvironmentType>(keyToTypeMap.values()));
	}
	
	/**
	 * Returns the actual PayPalEnvironmentType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayPalEnvironmentType findByKey(int key) {
		// Boxes and delegates to the Integer overload.
		return findByKey(new Integer(key));
	}
	
	/**
	 * Returns the actual PayPalEnvironmentType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayPalEnvironmentType findByKey(Integer key) {
		// Null or unregistered keys return null.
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
	 * @return Description given to this object.
	 */
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Returns the environment string associated with this object.
	 * 
	 * @return Value of <code>environment</code> param.
	 */
	public String getEnvironment() {
		return environment;
	}

	/**
	 * @return the postBackUrl
	 */
	public String getPostBackUrl() {
		return postBackUrl;
	}
}
