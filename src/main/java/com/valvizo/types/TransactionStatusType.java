/*
 * Maps short status codes such as "C" or "OP" to constant instances held in a static map, which
 * each constructor fills. find converts a stored code back to its instance and returns Unknown for
 * any unregistered code. Equality compares the hash values of the codes.
 */
package com.valvizo.types;

import java.util.HashMap;
import java.util.Map;

public class TransactionStatusType {

	/**
	 * Declared before the constants so the map exists when their constructors put into it.
	 */
	private static final Map<String, TransactionStatusType>	keyToTypeMap					= new HashMap<String, TransactionStatusType>();

	public static final TransactionStatusType				Unknown							= new TransactionStatusType("?", "Unknown");
	public static final TransactionStatusType				Completed						= new TransactionStatusType("C", "Completed");

	// offline statuses
	public static final TransactionStatusType				OfflinePending					= new TransactionStatusType("OP", "OfflinePending");
	public static final TransactionStatusType				OfflineCompleted				= new TransactionStatusType("OC", "OfflineCompleted");
	public static final TransactionStatusType				OfflineCancelled				= new TransactionStatusType("OX", "OfflineCancelled");
	public static final TransactionStatusType				OfflineFailed					= new TransactionStatusType("OF", "OfflineFailed");
																													
	private final String									code;
	private final String									description;

	private TransactionStatusType(String code, String description) {
		this.code = code;
		this.description = description;
		TransactionStatusType.keyToTypeMap.put(code, this);
	}

	public final String getCode() {
		return code;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Unregistered codes, including null (a HashMap allows a null key), return Unknown rather than
	 * null. For example, "OF" gives OfflineFailed and "X" gives Unknown.
	 */
	public final static TransactionStatusType find(String code) {
		if (!TransactionStatusType.keyToTypeMap.containsKey(code)) {
			return Unknown;
		}

		return TransactionStatusType.keyToTypeMap.get(code);
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}

		// Two instances count as equal when the String hashes of their codes match.
		if (that instanceof TransactionStatusType) {
			return hashCode() == that.hashCode();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}
