/*
 * Lists the report sort options as serializable shared instances keyed by int. The private
 * constructor adds each one to a static map so find can turn a stored key back into an instance.
 * Equality and hashing use only the key, and a key with no option resolves to null.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportOrderByType implements Serializable {
	private static final long serialVersionUID = -6408408974648662712L;

	private static final Map<Integer, ReportOrderByType> keyToTypeMap = new HashMap<Integer, ReportOrderByType>();
	
	/**
	 * Keys 0 to 9 are the stored values. The public constants below appear in another order, which
	 * does not change these keys.
	 */
	private static final int DequeueDateKey = 0;
	private static final int SubmitDateKey = 1;
	private static final int UserKey = 2;
	private static final int WorkstationKey = 3;
	private static final int TransactionDateKey = 4;
	private static final int AccountIdKey = 5;
	private static final int BalanceKey = 6;
	private static final int PrintServerKey = 7;
	private static final int TotalPaidKey = 8;
	private static final int CreatedDateKey = 9;
	
	public static final ReportOrderByType AccountId = new ReportOrderByType(AccountIdKey, "Account ID");
	public static final ReportOrderByType Balance = new ReportOrderByType(BalanceKey, "Balance");
	public static final ReportOrderByType DequeDate = new ReportOrderByType(DequeueDateKey, "Deque Date");
	public static final ReportOrderByType PrintServer = new ReportOrderByType(PrintServerKey, "Print Server");
	public static final ReportOrderByType SubmitDate = new ReportOrderByType(SubmitDateKey, "Submit Date");
	public static final ReportOrderByType TotalPaid = new ReportOrderByType(TotalPaidKey, "Total Paid");
	public static final ReportOrderByType TransactionDate = new ReportOrderByType(TransactionDateKey, "Transaction Date");
	public static final ReportOrderByType User = new ReportOrderByType(UserKey, "User");
	public static final ReportOrderByType Workstation = new ReportOrderByType(WorkstationKey, "Workstation");
	public static final ReportOrderByType CreatedDate = new ReportOrderByType(CreatedDateKey, "Created Date");
	
	private int key;
	private String name;

	private ReportOrderByType(int key, String name) {
		this.key = key;
		this.name = name;
		keyToTypeMap.put(key, this);
	}

	/**
	 * Built from the map's values, so the order is HashMap iteration order rather than key or
	 * declaration order.
	 */
	public static List<ReportOrderByType> getAll() {
		return Collections.unmodifiableList(new ArrayList<ReportOrderByType>(keyToTypeMap.values()));
	}

	/**
	 * Boxes the key and defers to the Integer overload; 10 or -1, for instance, returns null.
	 */
	public static ReportOrderByType find(int key) {
		return find(new Integer(key));
	}

	public static ReportOrderByType find(Integer key) {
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

	/**
	 * Comparing hash codes here compares keys, since hashCode returns the key.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof ReportOrderByType) {
			return (hashCode() == obj.hashCode());
		}
		return false;
	}
	
}
