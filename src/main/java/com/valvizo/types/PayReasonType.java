package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The generic, compile-time list of PayPoint Accounts payment reasons.
 * This value never changes.
 * 
 */
public final class PayReasonType implements Serializable {
	private static final long serialVersionUID = -8266657344271776556L;

	/**
	 * Declared before the constants, which register into it from their constructors; a constructor
	 * running before this line would fail on a null map.
	 */
	private static final Map<String, PayReasonType> keyToTypeMap = new HashMap<String, PayReasonType>(20);
	
	private String id;
	private String description;
	
	private PayReasonType(String id, String desc) {
		this.id = id;
		this.description = desc;
		// The string ID is the map key, so IDs must be unique and match exactly, case included,
		// for find to succeed.
		keyToTypeMap.put(id, this);
	}
	
	public static final PayReasonType PAY_REASON_PRINT = new PayReasonType("Print", "Print Payment");
	public static final PayReasonType PAY_REASON_COPIER = new PayReasonType("Copier", "Copier Payment");
	public static final PayReasonType PAY_REASON_DEPOSIT = new PayReasonType("Deposit", "Deposit");
	public static final PayReasonType PAY_REASON_DEPOSIT_WITHOUT = new PayReasonType("Deposit Without", "Deposit Without");
	public static final PayReasonType PAY_REASON_WITHDRAW = new PayReasonType("Withdraw", "Withdraw");
	/**
	 * Every reason here uses the same text for its ID and its lookup key; find expects the ID, not
	 * the description.
	 */
	public static final PayReasonType PAY_REASON_FINE = new PayReasonType("Fine", "Fine Payment");

	/**
	 * Returns the type corresponding to the specified string.
	 *
	 * @param tranTypeKey transaction key to search with.
	 * @return PayReasonType, or null if not found.
	 */
	public static final PayReasonType find(String tranTypeKey) {
		// Returns null when the key is null or unknown.
		return keyToTypeMap.get(tranTypeKey);
	}

	/**
	 * Returns all the payment reason types in an immutable collection. This
	 * may be typically used when looping over collection elements and the original
	 * collection should not be modified.
	 *
	 * @return Immutable collection of payment reason types.
	 */
	public static List<PayReasonType> getTranTypeCollection() {
		// A read-only snapshot of the registered reasons.
		return Collections.unmodifiableList(new ArrayList<PayReasonType>(keyToTypeMap.values()));
	}
	
	/**
	 * The true database identifier for this entity. This is used in user
	 * details objects.
	 *
	 * @return ID as a string.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * An end-user-friendly description of this payment reason.
	 *
	 * @return Name or description used to describe this payment reason. For example, fine payment.
	 */
	public String getDescription() {
		return description;
	}
	/**
     * Required override when writing a custom equals.
     *
     * @return hash of ID
     */
	@Override public int hashCode() {
		// Requires a non-null ID; every constant supplies one.
		return this.id.hashCode();
	}

	/**
	 * Tests equality to another PayReasonType object. This is true if the two
	 * instances refer to the same object or have the same identifier hash.
	 *
	 * @param that given other PayReasonType object to compare against.
     * @return true if that is an instance of PayReasonType and the identifier
     * hash is the same as this object's.
	 */
	@Override public boolean equals(Object that) {
        if (this == that)
        {
        	return true;
        }
        
        if (that instanceof PayReasonType)
        {
            // Compares the hash codes of the string IDs rather than the IDs themselves.
            return hashCode() == ((PayReasonType)that).hashCode();
        }
        
        return false;
    }
}
