/*
 * Chooses what identifies a client's print job: the user, the workstation, or both, keyed 1 to 3.
 * Each instance registers in a key map at construction so find can resolve a stored number.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientPrintJobAuthorityType implements Serializable {
	private static final long serialVersionUID = -2678820742093393433L;
	private String name;
	private int key;

	private static final Map<Integer, ClientPrintJobAuthorityType> keyToTypeMap = new HashMap<Integer, ClientPrintJobAuthorityType>();

	public static final ClientPrintJobAuthorityType UserOnly = new ClientPrintJobAuthorityType(
			1, "User Only");

	public static final ClientPrintJobAuthorityType IPOnly = new ClientPrintJobAuthorityType(
			2, "Workstation Only");

	public static final ClientPrintJobAuthorityType UserAndIP = new ClientPrintJobAuthorityType(
			3, "User AND Workstation");

	private ClientPrintJobAuthorityType(int key, String name) {
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key, this);
	}

	/**
	 * The order follows HashMap iteration.
	 */
	public static List<ClientPrintJobAuthorityType> getAll() {
		return Collections
				.unmodifiableList(new ArrayList<ClientPrintJobAuthorityType>(
						keyToTypeMap.values()));
	}

	/**
	 * Keys outside 1 to 3, including 0, return null.
	 */
	public static ClientPrintJobAuthorityType find(int key) {

		return keyToTypeMap.get(key);
	}

	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Changes the name on a shared constant, so every holder of that instance sees the new name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
			
		} else if (obj instanceof ClientPrintJobAuthorityType) {
			return this.hashCode() == obj.hashCode();
			
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Returns the key itself, so equals compares keys.
		return key;
	}
	

}
