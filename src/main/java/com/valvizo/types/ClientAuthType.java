/*
 * Encodes which kinds of users a client accepts as a single-character key, with predicates that
 * decode combined settings. Each construction registers the instance in a public map, and find
 * turns a stored character or string back into an instance, falling back to None.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

public class ClientAuthType {

	public static final Map<Character, ClientAuthType> keyToTypeMap = new HashMap<Character, ClientAuthType>();

	private char key;
	private String desc;

	public static final ClientAuthType Quota = new ClientAuthType('Q',
			"Quota Users");
	public static final ClientAuthType Guest = new ClientAuthType('G',
			"Guest Users");
	public static final ClientAuthType Both = new ClientAuthType('B',
			"Guest and Quota Users");
	public static final ClientAuthType Card = new ClientAuthType('C',
			"Card Users");
	public static final ClientAuthType CardQuotaGuest = new ClientAuthType('A',
			"Card Quota Guest");
	public static final ClientAuthType CardQuota = new ClientAuthType('D',
			"Card Quota");
	public static final ClientAuthType CardGuest = new ClientAuthType('E',
			"Card Guest");
	public static final ClientAuthType None = new ClientAuthType('N', "None");

	/**
	 * The constructor is public, so building another instance with an existing key replaces that
	 * key's map entry.
	 */
	public ClientAuthType(char key, String desc) {
		this.key = key;
		this.desc = desc;
		keyToTypeMap.put(key, this);
	}

	public static ClientAuthType find(char key) {

		ClientAuthType clientAuthType = null;
		clientAuthType = keyToTypeMap.get(key);
		if (clientAuthType == null) {
			clientAuthType = ClientAuthType.None;
		}

		return clientAuthType;
	}

	/**
	 * Only the first character counts: "Quota" yields Quota via 'Q', and a null or empty string
	 * uses None's key 'N'.
	 */
	public static ClientAuthType find(String key) {
		return find(key == null || key.length() == 0 ? ClientAuthType.None.key
				: key.charAt(0));
	}

	/**
	 * True for keys Q, B and A.
	 */
	public boolean hasQuota() {
		return (this.equals(ClientAuthType.Quota)
				|| this.equals(ClientAuthType.Both) || this
					.equals(ClientAuthType.CardQuotaGuest));
	}

	/**
	 * True for keys G and B.
	 */
	public boolean hasGuest() {
		return (this.equals(ClientAuthType.Guest) || this
				.equals(ClientAuthType.Both));
	}

	public boolean hasCard() {
		return (this.equals(ClientAuthType.Card));
	}

	public boolean hasNone() {
		return (this.equals(ClientAuthType.None));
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
		// This is the char value itself, so equals amounts to comparing keys, and a separately
		// built instance with key 'Q' equals Quota.
		return new Character(key).hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) { // performance optimization
			return true;
		} else if (that instanceof ClientAuthType) {
			return that.hashCode() == this.hashCode();
		} else {
			return false;
		}
	}
}
