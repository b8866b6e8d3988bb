/*
 * Defines five cashier payment methods keyed by short strings. Each constructor call records the
 * instance twice: in a key map that find uses, and in a list that keeps declaration order for
 * getAsList.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashierPaymentType implements Serializable {

	private static final long serialVersionUID = 8417622521803882416L;
	private String typeKey;
	private String name;
	private static final Map<String, CashierPaymentType> keyToTypeMap = new HashMap<String, CashierPaymentType>();
	/**
	 * Both collections sit above the constants so they exist when the constructors run.
	 */
	private final static List<CashierPaymentType> orderedList = new ArrayList<CashierPaymentType>();

	public static CashierPaymentType Cash = new CashierPaymentType("C", "Cash");
	public static CashierPaymentType Check = new CashierPaymentType("CHK",
			"Check");
	public static CashierPaymentType Debit = new CashierPaymentType("D",
			"Debit");
	public static CashierPaymentType CreditCard = new CashierPaymentType("CC",
			"Credit Card");
	public static CashierPaymentType NoCharge = new CashierPaymentType("NC",
			"No Charge");

	private CashierPaymentType(String typeKey, String name) {
		this.typeKey = typeKey;
		this.name = name;
		keyToTypeMap.put(typeKey, this);
		orderedList.add(this);
	}

	/**
	 * Trims the key first: " CHK" yields Check, while null or an unknown key such as "X" yields
	 * null.
	 */
	public final static CashierPaymentType find(String typeKey) {
		if (typeKey == null)
			return null;
		return keyToTypeMap
				.get(typeKey.trim());
	}

	public String getKey() {
		return typeKey;
	}

	public String getKeyAsString() {
		return typeKey;
	}

	public String getName() {
		return name;
	}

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
		} else if (that instanceof CashierPaymentType) {
			return that.hashCode() == this.hashCode();
		} else {
			return false;
		}
	}

	/**
	 * Returns the registration list itself, ordered Cash, Check, Debit, Credit Card, No Charge.
	 */
	public static List<CashierPaymentType> getAsList() {
		return orderedList;
	}
}
