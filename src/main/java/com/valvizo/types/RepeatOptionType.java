/*
 * Names how often something repeats, and each shared instance is registered under its name in a
 * static map as it is built so find can map a stored name back to an instance.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

public class RepeatOptionType {

	private static final Map<String, RepeatOptionType> keyToTypeMap = new HashMap<String, RepeatOptionType>();

	public static final RepeatOptionType Never = new RepeatOptionType("Never");
	public static final RepeatOptionType Daily = new RepeatOptionType("Daily");
	public static final RepeatOptionType Weekly = new RepeatOptionType("Weekly");
	public static final RepeatOptionType Monthly = new RepeatOptionType("Monthly");
	public static final RepeatOptionType SpecificDates = new RepeatOptionType("SpecificDates");
	
	private String name;

	/**
	 * Null or empty names count as Never, but any other name not registered, such as "Yearly",
	 * returns null.
	 */
	public static final RepeatOptionType find(String name) {
		if (name == null || name.length() == 0)
			return RepeatOptionType.Never;
		return keyToTypeMap.get(name);
	}

	private RepeatOptionType(String name) {
		this.name = name;
		keyToTypeMap.put(name, this);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Comparing hash codes here compares name hashes, which keeps this consistent with hashCode.
	 */
	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (that instanceof RepeatOptionType) {
			RepeatOptionType otherType = (RepeatOptionType) that;
			return otherType.hashCode() == hashCode();
		}
		return false;
	}
}
