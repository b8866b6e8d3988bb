package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The generic, compile-time list of PayPoint Accounts pay stations that can be used in a transaction update.
 *
 */
public final class PayStationType implements Serializable {
	private static final long serialVersionUID = -82457344271776556L;
	
	/**
	 * Must be declared ahead of the constants, which register into it from their constructors.
	 */
	private static final Map<String, PayStationType> keyToTypeMap = new HashMap<String, PayStationType>(20);  
	
	private String id;
	private String description;
	
	private PayStationType(String id, String desc) {
		this.id = id;
		this.description = desc;
		
		// The string ID is the map key; a duplicate ID replaces the earlier entry.
		keyToTypeMap.put(id, this);
	}
	
	public static final PayStationType PAY_STN_WEBCLIENT = new PayStationType("WebClient", "WebClient");
	public static final PayStationType PAY_STN_MFP = new PayStationType("MFP", "MFP-PayStation");
	/**
	 * The ID and the description differ here: the ID is "PayStation" while the description is
	 * "ReleaseStation". find matches IDs only, so "ReleaseStation" finds PAY_STN_GP_RELEASE, not
	 * this constant.
	 */
	public static final PayStationType PAY_STN_NETZCORE = new PayStationType("PayStation", "ReleaseStation");
	public static final PayStationType PAY_STN_GP_RELEASE = new PayStationType("ReleaseStation", "Release Station");
	public static final PayStationType PAY_STN_3RD_APPLICATION = new PayStationType("3rdPartyApp", "3rdParty App");
	public static final PayStationType PAY_STN_3RD_DEVICE = new PayStationType("3rdPartyDev", "3rdParty Device");
	public static final PayStationType PAY_STN_CASHIER = new PayStationType("Cashier", "Cashier Drawer");
	public static final PayStationType PAY_STN_ADMIN_ADJ = new PayStationType("AdmAdj", "Admin adjust");
	public static final PayStationType PAY_STN_ADMIN_TRANSFER = new PayStationType("AdmTran", "Admin transfer");
	public static final PayStationType PAY_STN_CREDIT_CARD = new PayStationType("CreditCard", "Credit Card transfer");
	public static final PayStationType PAY_STN_SCHEDULE_DEPOSIT = new PayStationType("DepositSch", "Schedule deposit");
	public static final PayStationType PAY_STN_SCHEDULE_WITHDRAW = new PayStationType("WithdrawSch", "Schedule withdraw");	
	public static final PayStationType PAY_STN_NETLINK = new PayStationType("netLinkLDR", "7080 netLink Loader");

	/**
	 * Returns the type corresponding to the specified string.
	 *
	 * @param key to search with
	 * @return PayStationType
	 */
	public static final PayStationType find(String key) {
		// Returns null for a null or unknown key.
		return keyToTypeMap.get(key);
	}

	/**
	 * Returns all the database pay station types in an immutable collection. This
	 * may be typically used when looping over collection elements and the original
	 * collection should not be modified.
	 *
	 * @return Immutable collection of PayPoint pay station task type.
	 */
	public static List<PayStationType> getTranTypeCollection() {
		// A read-only snapshot; the registry cannot be changed through the returned list.
		return Collections.unmodifiableList(new ArrayList<PayStationType>(keyToTypeMap.values()));
	}
	
	/**
	 * The true database identifier for this entity. This is used in user
	 * details objects.
	 *
	 * @return Pay station type ID.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * An end-user-friendly/printable description of this pay station type.
	 *
	 * @return Name or description used to describe this pay station type. For example, Cashier Drawer.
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
	 * Tests equality to another PayStationType object. This is true if the two
	 * instances refer to the same object or have the same identifier hash.
	 *
	 * @param that other PayStationType object to compare against.
     * @return true if other is an instance of PayStationType and the identifier
     * hash is the same as this object's.
	 */
	@Override public boolean equals(Object that) {
        if (this == that)
        {
        	return true;
        }
        
        if (that instanceof PayStationType)
        {
            // Compares the hash codes of the string IDs, not the IDs directly.
            return hashCode() == ((PayStationType) that).hashCode();
        }
        
        return false;
    }
}
