package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddValueType implements Serializable {

	private static final long serialVersionUID = -4517823920882662711L;
	/**
	 * Must come before the constants because the constructor appends to it; find() relies on its
	 * order.
	 */
	private static final List<AddValueType> orderedList = new ArrayList<AddValueType>();

	private int key;
	private String desc;

	private static final int NOT_ALLOWED_KEY = 0;
	private static final int INSTRUCTIONS_ONLY_KEY = 1;
	private static final int CREDIT_CARD_ALLOWED_KEY = 2;

	public static final AddValueType NotAllowed = new AddValueType(NOT_ALLOWED_KEY, "Not Allowed");
	public static final AddValueType InstructionsOnly = new AddValueType(INSTRUCTIONS_ONLY_KEY, "Instructions Only");
	public static final AddValueType CreditCardAllowed = new AddValueType(CREDIT_CARD_ALLOWED_KEY, "Credit Card Allowed");
	/**
	 * Declared after NotAllowed, so it is already set when this initializer runs.
	 */
	private static final AddValueType defaultValue = AddValueType.NotAllowed;

	private AddValueType(int key, String desc) {
		this.key = key;
		this.desc = desc;
		orderedList.add(this);
	}

	/**
	 * Find the given type by its key
	 * 
	 * @param key
	 * @return add value type, or NotAllowed if none matches
	 */
	public static AddValueType find(int key) {
		for (AddValueType avt : orderedList) {
			if (avt.key == key) {
				return avt;
			}
		}
		// An unmatched key yields NotAllowed rather than null.
		return defaultValue;
	}

	/**
	 * Get data as a list
	 * 
	 * @return list
	 */
	public static List<AddValueType> asList() {
		return orderedList;
	}

	/**
	 * Get the key
	 * 
	 * @return key
	 */
	public int getKey() {
		return key;
	}

	/**
	 * Get the description
	 * 
	 * @return description
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * Get the hash code
	 */
	public int hashCode() {
		return this.key;
	}

	/**
	 * Are the objects equal?
	 */
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}
		if (that instanceof AddValueType) {
			return that.hashCode() == this.hashCode();
		}
		return false;
	}

	/**
	 * @return list of add value types allowed for the given payment method.
	 */
	public static List<AddValueType> getAllowedAddValueTypes(PayMethodType paymethod) {
		List<AddValueType> allowed = new ArrayList<AddValueType>();
		allowed.add(AddValueType.NotAllowed);
		allowed.add(AddValueType.InstructionsOnly);
		if (paymethod.hasCreditMethod()) {
			allowed.add(AddValueType.CreditCardAllowed);
		}
		return allowed;
	}
}
