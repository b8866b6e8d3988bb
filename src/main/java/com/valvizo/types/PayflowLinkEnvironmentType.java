package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping of key integer to Payflow Link environment type. Additional
 * types may be added here.
 * List of methods populated throughout the class: keyToTypeMap.
 * 
 */
public class PayflowLinkEnvironmentType implements Serializable {
	private static final long serialVersionUID = -7230905665158122394L;
	
	/** A list of a types by key ID. */
	private static final Map<Integer, PayflowLinkEnvironmentType> keyToTypeMap = new HashMap<Integer, PayflowLinkEnvironmentType>();
	
	// IDs used as key value pairs for the base types.
	private static final int LINK_KEY = 0;
	
	// Actual type definition
	public static final PayflowLinkEnvironmentType Live = new PayflowLinkEnvironmentType(LINK_KEY, "Link", "Link", "https://payflowlink.paypal.com");
	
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
	 */
	private PayflowLinkEnvironmentType(int key, String desc, String environment, String postBackUrl) {
		this.key = key;
		this.desc = desc;
		this.environment = environment;
		this.postBackUrl = postBackUrl;
		
		// Self-registration makes the constant visible to findByKey and getAll.
		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Returns a list of all Payflow Link environment types.
	 *
	 * @return An ordered list from lowest to highest ID.
	 */
	public static List<PayflowLinkEnvironmentType> getAll() {
		// A read-only copy; it holds one element while only one type is defined.
		return Collections.unmodifiableList(new ArrayList<PayflowLinkEnvironmentType>(keyToTypeMap.values()));
	}
	
	/**
	 * Returns the actual PayflowLinkEnvironmentType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayflowLinkEnvironmentType findByKey(int key) {
		// Boxes and delegates to the Integer overload.
		return findByKey(new Integer(key));
	}
	
	/**
	 * Returns the actual PayflowLinkEnvironmentType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayflowLinkEnvironmentType findByKey(Integer key) {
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
