/*
 * Encodes where a client may pay as one character: workstation, pay station, both, or none.
 * Instances register in a public map on construction. The find overloads resolve a character, or
 * the first character of a string, and return None for anything unmatched; the has methods treat
 * Both as covering either place.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

public class ClientPaymentLocation {

	public static final Map<Character, ClientPaymentLocation> keyToTypeMap = new HashMap<Character, ClientPaymentLocation>();

	private char key;
	private String desc;

	public static final ClientPaymentLocation WorkStation = new ClientPaymentLocation(
			'W', "Workstation");
	public static final ClientPaymentLocation PayStation = new ClientPaymentLocation(
			'P', "ReleaseStation");
	public static final ClientPaymentLocation Both = new ClientPaymentLocation(
			'B', "Workstation and PayStation");
	public static final ClientPaymentLocation None = new ClientPaymentLocation(
			'N', "None");

	/**
	 * Public, so new instances can be created; a reused key overwrites the map entry.
	 */
	public ClientPaymentLocation(char key, String desc) {
		this.key = key;
		this.desc = desc;
		keyToTypeMap.put(key, this);
	}

	public static ClientPaymentLocation find(char key) {

		ClientPaymentLocation cpl = keyToTypeMap.get(key);
		if (cpl == null) {
			return ClientPaymentLocation.None;
		}

		return cpl;
	}

	/**
	 * Unlike the char overload, this skips the lookup for null or empty input, e.g. find("")
	 * returns None, while "Pay" resolves through 'P' to PayStation.
	 */
	public static ClientPaymentLocation find(String key) {

		ClientPaymentLocation cpl = null;
		if (key != null && key.length() > 0) {
			cpl = keyToTypeMap.get(key.charAt(0));
		}

		if (cpl == null) {
			return ClientPaymentLocation.None;
		}

		return cpl;
	}

	public boolean hasPayStation() {
		return (this.equals(ClientPaymentLocation.PayStation) || this
				.equals(ClientPaymentLocation.Both));

	}

	public boolean hasWorkStation() {
		return (this.equals(ClientPaymentLocation.WorkStation) || this
				.equals(ClientPaymentLocation.Both));

	}

	public char getKey() {
		return key;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public String toString() {
		return String.valueOf(key);
	}

	@Override
	public int hashCode() {
		// Equal to the key's char code, so equals compares keys.
		return new Character(key).hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) { // performance optimization
			return true;
		} else if (that instanceof ClientPaymentLocation) {
			return (this.hashCode() == that.hashCode());
		} else {
			return false;
		}
	}

}
