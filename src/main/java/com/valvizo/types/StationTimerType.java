/*
 * Names two station timers, idle and event, each by a string key registered in a map as the class
 * loads, so findByKey returns the shared constant; unknown or null keys give null.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/* 
StationTimer class */

public class StationTimerType implements Serializable {
	private static final long serialVersionUID = -1678701099663033777L;
	private String key;

	/**
	 * Must be declared before the constants, whose constructors write into it.
	 */
	private static final Map<String, StationTimerType> keyToTypeMap = new HashMap<String, StationTimerType>();
	
	public static final StationTimerType idleTimer = new StationTimerType("idle");
	public static final StationTimerType eventTimer = new StationTimerType("event");
	
	private StationTimerType(String key) {
		this.key = key;
		keyToTypeMap.put(key, this);
	}
	
	public String getKey() {
		return key;
	}
	
	public static StationTimerType findByKey(String key) {
		return keyToTypeMap.get(key);
	}
	@Override
	public int hashCode() {
		return this.key.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof StationTimerType) {
			// Equality is judged by the key's hash code.
			return this.hashCode() == obj.hashCode();
		} else {
			return false;
		}
	}

	
	
}
