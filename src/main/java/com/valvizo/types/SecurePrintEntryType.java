/*
 * Lists the ways a secure print entry is made as serializable instances keyed by int, and each one
 * is registered in a static map as it is built, which getAll exposes. Equality and hashing use
 * only the key, and toString gives the name.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurePrintEntryType implements Serializable {

	private static final long serialVersionUID = 1494440863767058750L;

	private static final Map<Integer, SecurePrintEntryType> keyToTypeMap = new HashMap<Integer, SecurePrintEntryType>();
	
	public static final SecurePrintEntryType PrintName = new SecurePrintEntryType(0,
			"PrintName");
	public static final SecurePrintEntryType PIN = new SecurePrintEntryType(1, "PIN");
	public static final SecurePrintEntryType Custom = new SecurePrintEntryType(2, "Custom");
	public static final SecurePrintEntryType Validate = new SecurePrintEntryType(3, "Validate");
	
	
	private int key;
	private String name;

	/**
	 * The constructor is public, so any new instance also joins the map and replaces an existing
	 * entry that has the same key.
	 */
	public SecurePrintEntryType(int key, String name){
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key,this);
	}
	
	public static List<SecurePrintEntryType> getAll() {
		return Collections.unmodifiableList(new ArrayList<SecurePrintEntryType>(keyToTypeMap.values()));
	}

	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj instanceof SecurePrintEntryType){
			return (obj.hashCode() == hashCode());
		}else{
			return false;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
