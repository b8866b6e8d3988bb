/*
 * Defines transaction codes as shared constants with names. The private constructor registers each
 * constant in a list kept in declaration order and in a map keyed by code, which asList and
 * findByCode read. This registry is separate from TransactionType's, so the same code, such as
 * "00" or "20", can appear in both without clashing.
 */
package com.valvizo.connector.transerver.cardsmith.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionCode {

	private String code;
	private String name;

	/**
	 * Must precede the constants, since static fields initialize in textual order and the
	 * constructor adds to them.
	 */
	private static final List<TransactionCode> all = new ArrayList<TransactionCode>();
	private static final Map<String, TransactionCode> map = new HashMap<String, TransactionCode>();

	private TransactionCode(String code, String name) {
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

	public static List<TransactionCode> asList() {
		return Collections.unmodifiableList(new ArrayList<TransactionCode>(all));
	}

	/**
	 * Returns null for a code not declared here, such as "01".
	 */
	public static TransactionCode findByCode(String code) {
	    return map.get(code);
	}

	public static final TransactionCode PurchaseAuthorization 			 = new TransactionCode("00", "Purchase or Sale Authorization");
	public static final TransactionCode VoidSale 				   		 = new TransactionCode("02", "Void Sale / Post Auth / MOTO");
	public static final TransactionCode MailOrder 						  = new TransactionCode("08", "Mail Order");

	public static final TransactionCode Refund         				  = new TransactionCode("20", "Return or Refund");
	public static final TransactionCode VoidRefund     				  = new TransactionCode("22", "Void Refund");
	public static final TransactionCode BatchClose                   = new TransactionCode("99", "Batch Close");
}
