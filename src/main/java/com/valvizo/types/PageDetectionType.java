/*
 * Names two print queue kinds, black-and-white and colour, keyed by "0" and "1". Each instance
 * registers itself in a static map, and find resolves a key, falling back to BlackAndWhite.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageDetectionType implements Serializable
{
	private static final long serialVersionUID = -2095329178862470789L;

	private static final Map<String, PageDetectionType> keyToTypeMap =
			new HashMap<String, PageDetectionType>();

	private String key;
	private String description;

	public final static PageDetectionType BlackAndWhite = new PageDetectionType("0", "Black and White Queue");
	public final static PageDetectionType Colour = new PageDetectionType("1", "Colour Queue");

	/**
	 * This constructor is public, so a new instance also registers itself and replaces any map
	 * entry with the same key.
	 */
	public PageDetectionType(String key, String description)
	{
		this.key = key;
		this.description = description;

		keyToTypeMap.put(String.valueOf(key), this);
	}

	public static List<PageDetectionType> getAll()
	{
		return Collections.unmodifiableList(new ArrayList<PageDetectionType>(keyToTypeMap.values()));
	}

	public static PageDetectionType find(String key)
	{
		// With only the two constants registered, any key other than "0" or "1", including null,
		// gives BlackAndWhite.
		PageDetectionType pageDetectionType = keyToTypeMap.get(key);
		if (pageDetectionType == null)
		{
			pageDetectionType = BlackAndWhite;
		}

		return pageDetectionType;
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

		if (obj instanceof PageDetectionType)
		{
			// Two instances are equal when the hash codes of their keys match.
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
}
