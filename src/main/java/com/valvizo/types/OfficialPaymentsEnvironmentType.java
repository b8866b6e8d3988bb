package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:		OfficialPaymentsEnvironmentType.java
 * <p>Description:  To formalise different type of server against which
 *                  credential for authentications could be verified, it can
 *                  be either testing or production
 */
public class OfficialPaymentsEnvironmentType implements Serializable
{
	/** Serializable property */
	private static final long serialVersionUID = 5672615357585620718L;

	/** To keep track of all type of instantiated objects of this class */
	private static final Map<Integer, OfficialPaymentsEnvironmentType>
			keyToTypeMap = new HashMap<Integer, OfficialPaymentsEnvironmentType>();

	/**  Keys as singleton identifications */
	private static final int TESTING_KEY = 0, PRODUCTION_KEY = 1;
			
	public final static OfficialPaymentsEnvironmentType testing =
			new OfficialPaymentsEnvironmentType(TESTING_KEY, "Testing", "testing", "https://staging.officialpayments.com/srv/stp");
	
	public final static OfficialPaymentsEnvironmentType production =
			new OfficialPaymentsEnvironmentType(PRODUCTION_KEY, "Production", "production", "https://www.officialpayments.com/srv/stp");
	
	/** Private constructor to limit this type to only above mentioned instantiations */
	private OfficialPaymentsEnvironmentType(int key, String display,
			String environment, String location)
	{
		this.key = key;
		this.display = display;
		this.environment = environment;
		this.location = location;
		
		keyToTypeMap.put(key, this);
	}
	
	private int key;
	private String display, environment, location;

	/**
	 * Calling this method will return all
	 * instances of TypeSafe enumeration within the
	 * scope of this object
	 * @return unmodifiable list
	 */
	public static List<OfficialPaymentsEnvironmentType> getAll()
	{
		return Collections.unmodifiableList(
			new ArrayList<OfficialPaymentsEnvironmentType>(keyToTypeMap.values()));
	}

	/**
	 * Get a link to singleton instance of this object for any key
	 * @param key integer key to find singleton instance
	 * @return singleton instance link for key value
	 */
	public static OfficialPaymentsEnvironmentType findByKey(int key)
	{
		return findByKey(new Integer(key));
	}

	/**
	 * Lookup method to return singleton instance of this object by key.
	 * @param key integer key to lookup the singleton instance
	 * @return singleton instance link for key value
	 */
	public static OfficialPaymentsEnvironmentType findByKey(Integer key)
	{
		return keyToTypeMap.get(key);
	}

	/**
	 * To get the key and other component details
	 */
	public int getKey()
	{
		return key;
	}

	public String getDisplay()
	{
		return display;
	}

	public String getEnvironment()
	{
		return environment;
	}

	public String getLocation()
	{
		return location;
	}
}
