/*
 * Defines the transaction types as shared constants, and ProcessingCode places a type's
 * two-character code at the front of its string. Each constant registers itself in a list kept in
 * declaration order and in a map keyed by code. asList therefore returns Refund after OTBInquiry,
 * and findByCode resolves a code or returns null.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionType {

	private String code;
	private String name;

	/**
	 * Declared above the constants so they exist when each constructor call adds to them.
	 */
	private static final List<TransactionType> all = new ArrayList<TransactionType>();
	private static final Map<String, TransactionType> map = new HashMap<String, TransactionType>();

	private TransactionType(String code, String name) {
		this.code = code;
		this.name = name;

		all.add(this);
		map.put(code, this);
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public static List<TransactionType> asList() {
		return Collections.unmodifiableList(new ArrayList<TransactionType>(all));
	}

	public static TransactionType findByCode(String code) {
	    return map.get(code);
	}

	public static final TransactionType Authorization 	= new TransactionType("00", "Purchase or Sale Authorization");
	public static final TransactionType BalanceInquiry = new TransactionType("31", "Balance Inquiry");
	public static final TransactionType OTBInquiry     = new TransactionType("32", "Open To Buy Inquiry");


	public static final TransactionType Refund         = new TransactionType("20", "Return or Refund");
	public static final TransactionType Reload         = new TransactionType("23", "Void Refund");
}
