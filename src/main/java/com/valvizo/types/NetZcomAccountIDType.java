/*
 * Defines a fixed set of account-ID kinds, each a one-letter key with a description. Each constant
 * registers itself in a shared static map as it is built, so find can turn a stored key back into
 * the shared instance. A lookup that misses falls back to a default instead of returning null.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:		    NetZcomAccountIDType.java
 * <p>Description:      describes verious NetZcom account id that could be verified
 */
public class NetZcomAccountIDType implements Serializable
{
	private static final long serialVersionUID = -2095329178862444789L;

	/**
	 * Declared above the constants so the map already exists when their constructors call put,
	 * since static fields initialise in textual order.
	 */
	private static final Map<String, NetZcomAccountIDType> keyToTypeMap =
			new HashMap<String, NetZcomAccountIDType>();

	private String key;
	private String description;

	public final static NetZcomAccountIDType CardNumber = new NetZcomAccountIDType("C", "Card-Number as AccountID");
	public final static NetZcomAccountIDType NetworkID = new NetZcomAccountIDType("N", "NetZcom NetworkID as AccountID");
	public final static NetZcomAccountIDType ClientID = new NetZcomAccountIDType("L", "NetZcom ClientID as AccountID");
	
	/**
	 * This constructor is public, so any extra instance also lands in the map and replaces an
	 * entry that has the same key.
	 */
	public NetZcomAccountIDType(String key, String description)
	{
		this.key = key;
		this.description = description;

		keyToTypeMap.put(String.valueOf(key), this);
	}

	public static List<NetZcomAccountIDType> getAll()
	{
		// The values come out in HashMap order, so the order of the list is not fixed.
		return Collections.unmodifiableList(new ArrayList<NetZcomAccountIDType>(keyToTypeMap.values()));
	}

	public static NetZcomAccountIDType find(String key)
	{
		NetZcomAccountIDType netZcomAccountIDType = keyToTypeMap.get(key);
		if (netZcomAccountIDType == null)
		{
			netZcomAccountIDType = CardNumber;
		}

		return netZcomAccountIDType;
	}

	public String getKey()
	{
		return key;
	}

	public String getDesc()
	{
		return description;
	}

	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		if (obj instanceof NetZcomAccountIDType)
		{
			return hashCode() == obj.hashCode();
		}

		return false;
	}

	public int hashCode()
	{
		return key.hashCode();
	}

	public String toString()
	{
		return description;
	}
	
	/**
	 * An unknown key defaults by mode: find("X", 2) gives NetworkID and find("X", 0) gives
	 * CardNumber. A mapped key such as "L" wins whatever the mode.
	 */
	public static NetZcomAccountIDType find(String key,int applicationMode)
	{
		NetZcomAccountIDType netZcomAccountIDType = keyToTypeMap.get(key);
		if (netZcomAccountIDType == null)
		{
			if(applicationMode == 2)
				netZcomAccountIDType = NetworkID;
			else
				netZcomAccountIDType = CardNumber;
		}

		return netZcomAccountIDType;
	}

}
