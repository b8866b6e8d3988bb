/*
 * Names five cashier events by short string keys (D, CO, NU, W, DU). Each instance registers
 * itself in a map at construction so find can resolve a stored key.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CashierEventType implements Serializable {

	private static final long serialVersionUID = 2479141760762695701L;
	private String typeKey;
	private String name;
	private static final Map<String, CashierEventType> keyToTypeMap = new HashMap<String, CashierEventType>();

	public static CashierEventType Deposit = new CashierEventType("D",
			"Deposit");
	public static CashierEventType CloseOut = new CashierEventType("CO",
			"CloseOut");
	public static CashierEventType NewUser = new CashierEventType("NU",
			"NewUser");
	public static CashierEventType Withdraw = new CashierEventType("W",
			"Withdraw");
	public static CashierEventType DeleteUser = new CashierEventType("DU",
			"DeleteUser");


	private CashierEventType(String typeKey, String name) {
		this.typeKey = typeKey;
		this.name = name;
		keyToTypeMap.put(typeKey, this);
	}

	/**
	 * Trims before lookup, so " CO " resolves to CloseOut; a null key or an unknown one returns
	 * null.
	 */
	public final static CashierEventType find(String typeKey) {
		if (typeKey == null)
			return null;
		return keyToTypeMap
				.get(typeKey.trim());
	}

	public String getKey() {
		return typeKey;
	}

	/**
	 * Returns the same value as getKey.
	 */
	public String getKeyAsString() {
		return typeKey;
	}

	public String getName() {
		return name;
	}

	/**
	 * The key's hash drives both hashing and equals, which compares these hashes, so instances
	 * with the same key compare equal.
	 */
	@Override
	public int hashCode() {
		return typeKey.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) { // performance optimization
			return true;
		} else if (that instanceof CashierEventType) {
			return that.hashCode() == this.hashCode();
		} else {
			return false;
		}
	}

}
