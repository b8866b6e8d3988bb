/*
 * Lists three ways the station can show a logo, each a lowercase key with a label, registered in a
 * key map and an ordered list as the class loads. find turns a stored key back into a constant and
 * falls back to None for anything it does not know.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this class represents the types of logo the station can display
 */
public class StationLogoType implements Serializable {
	
	private static final long serialVersionUID = -2020265781201811629L;
	private static final Map<String, StationLogoType> keyToTypeMap = new HashMap<String, StationLogoType>();
	public static final List<StationLogoType> orderedList = new ArrayList<StationLogoType>();


	public static final StationLogoType None = new StationLogoType("none", "No Logo");
	public static final StationLogoType Text = new StationLogoType("text", "Text Display");
	public static final StationLogoType Image = new StationLogoType("image", "Image Display");
	
	/**
	 * Declared after the constants so None is already built; placed above them it would still be
	 * null when read.
	 */
	private static final StationLogoType DEFAULT = StationLogoType.None;
	
	private String key;
	private String description;
	
	private StationLogoType(final String key, final String description) {
		this.key = key;
		this.description = description;
		
		keyToTypeMap.put(key, this);
		orderedList.add(this);
	}
	
	/**
	 * Lookup is exact: "image" gives Image, but "IMAGE", "logo" or null give None.
	 */
	public static StationLogoType find(final String key) {
		StationLogoType logoType = keyToTypeMap.get(key);
		
		if(logoType == null)
			logoType = DEFAULT;
		
		return logoType;
	}
	
	/**
	 * Hands out the shared list itself, not a copy, so changes made through it are seen by every
	 * caller.
	 */
	public static List<StationLogoType> asList() {
		return orderedList;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof StationLogoType)
			return obj.hashCode() == hashCode();
		else
			return false;
	}



}
