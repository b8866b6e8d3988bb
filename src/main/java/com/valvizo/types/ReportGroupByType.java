/*
 * Lists the fields a report can be grouped by as shared instances. Each one is placed in a static
 * map under its int key as it is built, so find can resolve a stored key. Equality and hashing
 * both use that key, and a key with no instance resolves to null.
 */
package com.valvizo.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportGroupByType {
	private static final Map<Integer, ReportGroupByType> keyToTypeMap = new HashMap<Integer, ReportGroupByType>();
	
	/**
	 * Keys run from 0 to 7 and are the stored values. The constants below are declared in a
	 * different order, which leaves the keys unchanged.
	 */
	private static final int AccountKey = 0;
	private static final int TransactionTypeKey = 1;
	private static final int PaymethodTypeKey = 2;
	private static final int PrintQueueTypeKey = 3;
	private static final int PrintServerTypeKey = 4;
	private static final int AccountIdTypeKey = 5;
	private static final int UserClassTypeKey = 6;
	private static final int PrintJobRefNoTypeKey = 7;
	
	public static final ReportGroupByType Account = new ReportGroupByType(AccountKey, "Account");
	public static final ReportGroupByType AccountIdType = new ReportGroupByType(AccountIdTypeKey, "Account ID");
	public static final ReportGroupByType PaymethodType = new ReportGroupByType(PaymethodTypeKey, "Pay Method Type");
	public static final ReportGroupByType PrintQueueType = new ReportGroupByType(PrintQueueTypeKey, "Print Queue");
	public static final ReportGroupByType PrintServerType = new ReportGroupByType(PrintServerTypeKey, "Print Server");
	public static final ReportGroupByType TransactionType = new ReportGroupByType(TransactionTypeKey, "Transaction Type");
	public static final ReportGroupByType UserClassType = new ReportGroupByType(UserClassTypeKey, "User Class Type");
	public static final ReportGroupByType PrintJobRefNoType = new ReportGroupByType(PrintJobRefNoTypeKey, "Reference Number");
	
	private int key;
	private String name;

	private ReportGroupByType(int key, String name) {
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key, this);
	}

	/**
	 * The list comes from HashMap values, so its order is not tied to key order or declaration
	 * order.
	 */
	public static List<ReportGroupByType> getAll() {
		return Collections.unmodifiableList(new ArrayList<ReportGroupByType>(keyToTypeMap.values()));
	}

	/**
	 * Boxes the key and defers to the Integer overload; for example, 8 finds nothing and returns
	 * null.
	 */
	public static ReportGroupByType find(int key) {
		return find(new Integer(key));
	}

	public static ReportGroupByType find(Integer key) {
		return keyToTypeMap.get(key);
	}

	public int getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int hashCode() {
		return key;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ReportGroupByType) {
			return (hashCode() == obj.hashCode());
		}
		return false;
	}
}
