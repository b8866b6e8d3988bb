/*
 * Names the two modes a station can run in, release and pay, each with a key, name and
 * description, registered by key in a map as the class loads. find maps a stored key to a mode and
 * defaults to PayMode, while toString gives the key back, so a mode can go out as text and come
 * back through find.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * defines the where and what we are(Release station or PayStation)
 */

public class StationModeType implements Serializable {

	private static final long serialVersionUID = -4890634651883171722L;
	
	private static final Map<String, StationModeType> keyToTypeMap = new HashMap<String, StationModeType>();
	public static final StationModeType ReleaseMode = new StationModeType("RELEASE", "ReleaseStation", "");
	public static final StationModeType PayMode = new StationModeType("PAY", "PayStation", "");
	/**
	 * Must follow PayMode; declared earlier it would capture null.
	 */
	private static final StationModeType DEFAULT_STATION_MODE = PayMode;

	private String key;
	private String name;
	private String description;

	private StationModeType(final String key, final String name, final String description) {
		this.key = key;
		this.name = name;
		this.description = description;
		
		keyToTypeMap.put(key, this);
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	@Override
	public String toString() {
		return key;
	}
	
	@Override
	public boolean equals(final Object that) {
		if(this == that)
			return true;
		
		if(that instanceof StationModeType) {
			return (this.hashCode() == that.hashCode());
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}
	
	/**
	 * "RELEASE" gives ReleaseMode; "release", any unknown key or null give PayMode.
	 */
	public static final StationModeType find(final String key) {
		StationModeType modeType = keyToTypeMap.get(key);
		if(modeType == null) {
			modeType = DEFAULT_STATION_MODE;
		}
		return modeType;
	}
	
	/**
	 * Order comes from the HashMap rather than declaration, and the returned list is a fresh,
	 * modifiable copy.
	 */
	public static final List<StationModeType> asList() {
		return new ArrayList<StationModeType>(keyToTypeMap.values());
	}

}
