package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping of key integer to Payflow Pro environment type. Additional
 * types may be added here. 
 * 
 * List of methods populated throughout the class: keyToTypeMap.
 * 
 */
public class PayflowProEnvironmentType implements Serializable {
	private static final long serialVersionUID = 6860079194641709012L;
	
	/** A list of a types by key ID. */
	private static final Map<Integer, PayflowProEnvironmentType> keyToTypeMap = new HashMap<Integer, PayflowProEnvironmentType>();
	
	// IDs used as key value pairs for the base types.
	private static final int TEST_KEY = 0;
	private static final int LIVE_KEY = 1;
	
	// Actual type definitions
	public static final PayflowProEnvironmentType Test = new PayflowProEnvironmentType(TEST_KEY, "Test", "test", "pilot-payflowpro.paypal.com", 443);
	/**
	 * Both environments use port 443; only the host name and environment string differ.
	 */
	public static final PayflowProEnvironmentType Live = new PayflowProEnvironmentType(LIVE_KEY, "Live", "live", "payflowpro.paypal.com", 443);
	
	// Private fields
	private int key;
	private String desc;
	private String environment;
	private String hostURL;
	private int hostPort;
	
	/**
	 * A UI-friendly mapping of types to specific strings.
	 * 
	 * @param key: A unique key.
	 * @param desc: A UI-friendly description of this type.
	 * @param environment: Environment string provided to the library
	 * @param hostURL: host URL of this environment.
	 * @param hostPort: Host port number
	 */
	private PayflowProEnvironmentType(int key, String desc, String environment, String hostURL, int hostPort) {
		this.key = key;
		this.desc = desc;
		this.environment = environment;
		this.hostURL = hostURL;
		this.hostPort = hostPort;
		
		// Each instance registers itself, so findByKey and getAll cover both environments.
		keyToTypeMap.put(key, this);
	}
	
	/**
	 * Returns a list of all Payflow Pro environment types.
	 *
	 * @return An ordered list from lowest to highest ID.
	 */
	public static List<PayflowProEnvironmentType> getAll() {
		// A read-only copy of the registered environments.
		return Collections.unmodifiableList(new ArrayList<PayflowProEnvironmentType>(keyToTypeMap.values()));
	}
	
	/**
	 * Returns the actual PayflowProEnvironmentType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayflowProEnvironmentType findByKey(int key) {
		// Boxes and delegates to the Integer overload.
		return findByKey(new Integer(key));
	}
	
	/**
	 * Returns the actual PayflowProEnvironmentType from which a specific key
	 * is registered.
	 * 
	 * @param key: Key to lookup or null if the key not found.
	 * @return Actual object that matches the key, or null.
	 */
	public static PayflowProEnvironmentType findByKey(Integer key) {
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
	 * Returns the host url string associated with this environment type.
	 * 
	 * @return Value of <code>hostURL</code> param.
	 */
	public String getHostURL() {
		// A bare host name with no scheme or port; the port is kept separately in hostPort.
		return hostURL;
	}
	
	/**
	 * Returns the host port number associated with this environment type.
	 * 
	 * @return Value of port number.
	 */
	public int getPort() {
		return hostPort;
	}
}
