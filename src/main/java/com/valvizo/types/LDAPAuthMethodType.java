package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Enum used to map different "search" and "auth" methods available for AD
 * authentication
 * 
 * 
 */


public class LDAPAuthMethodType implements Serializable{

	/**
	 * Lookup only works on whatever instances were built in this JVM; deserialized copies are not
	 * added to the map and are different objects from the constants.
	 */
	private static final long serialVersionUID = -8482890094099167093L;
	
	/**
	 * This map must be declared above the constants below, because the constructor writes into it
	 * while the static fields are being set up in source order.
	 */
	private static Map<Integer, LDAPAuthMethodType> keyToTypeMap = new HashMap<Integer, LDAPAuthMethodType>();
	
	private String description;
	private int    key;
	
	@Deprecated
	private final static int AUTH_ONLY_KEY       = 1;
	private final static int SEARCH_AND_AUTH_KEY = 2;
	private final static int SEARCH_ONLY_KEY     = 3;
	
	/*
	 * Authenticate only
	 */
	public static LDAPAuthMethodType AUTH_ONLY       = new LDAPAuthMethodType( AUTH_ONLY_KEY, "Authentication Only");
	
	
	/*
	 * Search & then authenticate using the user credentials
	 */
	public static LDAPAuthMethodType SEARCH_AND_AUTH = new LDAPAuthMethodType( SEARCH_AND_AUTH_KEY, "Search and Authenticate");
	
	/*
	 * Use service credentials or anonymous for search only; useful for authentication that is 
	 * performed by other identity management provider (such as SSO)
	 */
	public static LDAPAuthMethodType SEARCH_ONLY    = new LDAPAuthMethodType( SEARCH_ONLY_KEY, "Search");
	
	
	
	private LDAPAuthMethodType( int key, String description) {
		this.key = key;
		this.description = description;
		
		// A second instance with the same key would overwrite this entry, so keys have to stay
		// unique.
		keyToTypeMap.put( key, this);
	}
	
	/**
	 * Returns null for any key that has no registered constant, for example 0 or 4.
	 */
	public static LDAPAuthMethodType findByKey( int key) {
		
		return keyToTypeMap.get(key);
	}
	
	/**
	 * A null key also just returns null.
	 */
	public static LDAPAuthMethodType findByKey( Integer key) {
		
		return keyToTypeMap.get(key);
	}
	
	/************************************************************
	 *              Lowest levelfunctions
	 ************************************************************/
	
	@Override
	public boolean equals(final Object obj) 
	{
		if (obj == this) 
		{
			return true;
		}
	
		if (obj instanceof LDAPAuthMethodType) 
		{
			// Equality goes by key alone, so a deserialized copy still equals the constant it was
			// written from.
			return key == (((LDAPAuthMethodType)obj).key);
		}
	
		return false;
	}

	@Override
	public int hashCode() {
		return key; 
	}
	
	/******************************************************
	 * GETTERS
	 ******************************************************/
	public String getDescription() {
		return description;
	}

	public int getKey() {
		return key;
	}
	
}
