package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys for app state preferences.
 */
public class AppStateType implements Serializable
{

	private static final long serialVersionUID = 1493370863767058750L;
	/**
	 * Declared ahead of the constants, which register themselves into it when constructed.
	 */
	private static final Map<Integer, AppStateType> keyToTypeMap = new HashMap<Integer, AppStateType>();

	private int key;
	private String name;

	public static final AppStateType Unspecified = new AppStateType(0, "Unspecified");
	public static final AppStateType FullWebClient = new AppStateType(1, "Full Web Client");
	public static final AppStateType LimitedWebClient = new AppStateType(2, "Limited Web Client");

	/**
	 * Available public constructor
	 * 
	 * @param key
	 * @param name
	 */
	public AppStateType(int key, String name)
	{
		this.key = key;
		this.name = name;
		AppStateType.keyToTypeMap.put(key, this);
	}

	/**
	 * @return Returns the set of app state enums to a generic list.
	 */
	public static List<AppStateType> getAll()
	{
		// The order follows the HashMap, not declaration order; the result is an unmodifiable
		// snapshot.
		return Collections.unmodifiableList(new ArrayList<AppStateType>(AppStateType.keyToTypeMap.values()));
	}

	/**
	 * @return Returns the key.
	 */
	public int getKey()
	{
		return key;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the hash code.
	 */
	public int hashCode()
	{
		return this.key;
	}

	/**
	 * Check for equality.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj instanceof AppStateType)
		{
			return (obj.hashCode() == this.hashCode());
		}
		return false;
	}

	/**
	 * Get string representation
	 */
	public String toString()
	{
		return this.name;
	}
}
