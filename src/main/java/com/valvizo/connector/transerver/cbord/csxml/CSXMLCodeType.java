/*
 * Defines a fixed set of CS Gold code values as shared constants, each registering itself in a
 * static map by its code string during class initialization. Callers compare codes by value
 * through equals and hashCode, and look up a constant from a raw string with find, which returns
 * null for any string not declared here.
 */
package com.valvizo.connector.transerver.cbord.csxml;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the valid set of CS Gold codes within the CBORD TransXML protocol.
 */
public class CSXMLCodeType {
	/**
	 * Must stay declared above the constants, because static fields initialize in text order and
	 * each constructor puts itself into this map; a duplicate code would replace the earlier
	 * entry.
	 */
	protected static final Map<String, CSXMLCodeType> htAll = new HashMap<String, CSXMLCodeType>();

	public static final CSXMLCodeType MessageClass = new CSXMLCodeType("0200");
	public static final CSXMLCodeType Debit = new CSXMLCodeType("009999");
	public static final CSXMLCodeType Balance_Inquiry = new CSXMLCodeType("319999");
	public static final CSXMLCodeType Commit = new CSXMLCodeType("909999");
	public static final CSXMLCodeType MediaEntrySwipe = new CSXMLCodeType("020");
	public static final CSXMLCodeType MediaEntryKeyboard = new CSXMLCodeType("010");
	public static final CSXMLCodeType Approved = new CSXMLCodeType("00");
	public static final CSXMLCodeType Denied = new CSXMLCodeType("05");
	public static final CSXMLCodeType SystemError = new CSXMLCodeType("06");
	public static final CSXMLCodeType PartialAmountApproved = new CSXMLCodeType("10");
	private final String code;

	/**
	 * Hide the constructor.
	 */
	private CSXMLCodeType(String code) {
		this.code = code;
		htAll.put(code, this);
	}

	public String getCode() {
		return code;
	}

	public static final CSXMLCodeType find(final String id) {
		return htAll.get(id);
	}

	@Override
	public boolean equals(final Object that) {
		if (this == that) {
			return true;
		}

		if (that instanceof CSXMLCodeType) {
			return code.equals(((CSXMLCodeType)that).code);
		}

		return false;
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}
