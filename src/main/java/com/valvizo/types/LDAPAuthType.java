/*
 * Registers two LDAP connection styles, keyed "simple" and "tls", in a static map as each constant
 * is built, so lookup by stored key and listing both styles rely on that map. Equality and hashing
 * go only through the key string.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LDAPAuthType implements Serializable 
{
	private static final long serialVersionUID = 4989316780340677170L;
	
	/**
	 * Must stay declared above the constants: static fields initialize in textual order, and the
	 * constructor writes into this map.
	 */
	private static final Map<String,LDAPAuthType> keyToTypeMap = new HashMap<String,LDAPAuthType>();
	
	private String key;
	private String desc;
	
	public static final LDAPAuthType SIMPLE = new LDAPAuthType("simple","Simple (no network privacy)");
	public static final LDAPAuthType TLS    = new LDAPAuthType("tls","LDAP over TLS");
	
	private LDAPAuthType(String key, String name) 
	{
		this.key = key;
		this.desc = name;
		
		keyToTypeMap.put(key, this);
	}
	
	public static List<LDAPAuthType> getAll() 
	{
		return Collections.unmodifiableList(new ArrayList<LDAPAuthType>(keyToTypeMap.values()));
	}

	/**
	 * Returns null for any key other than "simple" or "tls", including null.
	 */
	public static LDAPAuthType findAuthType(String key) 
	{
		return keyToTypeMap.get(key);
	}
	
	@Override
	public boolean equals(final Object other) 
	{
		if (this == other) 
		{
			return true;
		}

		if (other instanceof LDAPAuthType) 
		{
			return key.hashCode() == ((LDAPAuthType)other).key.hashCode();
		}

		return false;
	}
	
	@Override
	public int hashCode() 
	{
		return key.hashCode();
	}

	/**************************************************
	 * GETTERS
	 **************************************************/
	
	public String getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}
}
