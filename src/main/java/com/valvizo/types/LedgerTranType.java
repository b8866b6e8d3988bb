/*
 * Defines the fixed set of ledger transaction codes, each a short string id with a readable label,
 * and registers every constant in a static map as it is constructed. find turns a stored id back
 * into the shared constant, and getTranTypeCollection lists all registered codes. Equality and
 * hashing both derive from the id, so two instances with the same id compare equal.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Free-form field in Ledger DAO that stores transaction type information -- from the point of
 * view of user account - as relate to print jobs activities.  
 *  
 *
 */


public final class LedgerTranType implements Serializable 
{
	private static final long serialVersionUID = -8255057344271776556L;
	
	/**
	 * Declared before the constants on purpose: static initializers run top to bottom and each
	 * constructor call puts itself here, so moving this below them would leave it null during
	 * registration. The 20 is only an initial capacity; the map grows as needed.
	 */
	private static final Map<String,LedgerTranType> keyToTypeMap = new HashMap<String,LedgerTranType>(20);
	
	
	private String id;
	private String description;
	
	
	/**
	 * Private so the registry holds only the constants below; a repeated id would replace the
	 * earlier entry in the map, so each id has to be unique.
	 */
	private LedgerTranType( String id, String desc) 
	{
		this.id          = id;
		this.description = desc;
		
		keyToTypeMap.put(id, this);
	}
	
	//authorize or reject credit card transaction 
	public final static LedgerTranType CREDIT_CARD_AUTH              = new LedgerTranType("CCA", "Credit Card Initial Auth");
	public final static LedgerTranType CREDIT_CARD_DEPOSIT           = new LedgerTranType("CCD", "Credit Card Deposit");
	public final static LedgerTranType CREDIT_CARD_FAILED            = new LedgerTranType("CCF", "Credit Card Auth Failed");
	
	//Quota transactions: manual agents (cashier/administrator)
	public final static LedgerTranType QUOTA_SCHEDULED_DEPOSIT       = new LedgerTranType("QSD", "Quota Schd Deposit");
	public final static LedgerTranType QUOTA_SCHEDULED_WITHDRAW      = new LedgerTranType("QSW", "Quota Schd Withdrawal");
	public final static LedgerTranType QUOTA_ADMIN_DEPOSIT           = new LedgerTranType("QAD", "Quota Admin Deposit");
	public final static LedgerTranType QUOTA_ADMIN_WITHDRAWAL        = new LedgerTranType("QAW", "Quota Admin Withdrawal");
	public final static LedgerTranType QUOTA_CASHIER_DEPOSIT         = new LedgerTranType("QCD", "Quota Cashier Deposit");
	public final static LedgerTranType QUOTA_CASHIER_WITHDRAWAL      = new LedgerTranType("QCW", "Quota Cashier Withdrawal");
	public final static LedgerTranType QUOTA_CASHIER_CLOSEOUT        = new LedgerTranType("QCC", "Quota Cashier Closeout");	
	
	//Quota transactions: automatic agents (Print System)
	public final static LedgerTranType CASH_DEPOSIT                  = new LedgerTranType("CSH", "Cash/Coin Deposit");
	public final static LedgerTranType DEBIT_CARD_DEPOSIT            = new LedgerTranType("DCD", "DebitCard Deposit");
	public final static LedgerTranType DEBIT_CARD_PAYMENT            = new LedgerTranType("DCP", "DebitCard Payment");
	public final static LedgerTranType CREDIT_CARD_PAYMENT           = new LedgerTranType("CCP", "Credit Card Payment");
	
	//Quota transactions (income)
	public final static LedgerTranType QUOTA_USER_PAYMENT            = new LedgerTranType("QUP", "Quota User Payment");
	public final static LedgerTranType VALUECARD_USER_PAYMENT        = new LedgerTranType("VUP", "Value Card User Payment");
	public final static LedgerTranType CASH_USER_PAYMENT             = new LedgerTranType("CUP", "Cash/Coin User Payment");
	public final static LedgerTranType EXTERNAL_USER_PAYMENT         = new LedgerTranType("EUP", "External Source User Payment");	

	//Cash Escrow
	public final static LedgerTranType ESCROW_CASH_DEPOSIT           = new LedgerTranType("ECD", "Escrow Cash Deposit");
	public final static LedgerTranType ESCROW_VALUECARD_DEPOSIT      = new LedgerTranType("EVD", "Escrow Value Card Deposit");
	public final static LedgerTranType ESCROW_EXTERNAL_DEPOSIT       = new LedgerTranType("EED", "Escrow External Deposit");	
	
	//Quota transactions (outlays)
	public final static LedgerTranType QUOTA_DEVICE_DEPOSIT          = new LedgerTranType("QDD", "Quota Device Deposit");
	public final static LedgerTranType IMPORT_USER_DEPOSIT           = new LedgerTranType("IUD", "Import User Deposit");

	
	//Journal Entries
	public final static LedgerTranType JOURNAL_ENTRY                 = new LedgerTranType("JE" , "Journal Entry");
	
	
	/**
	 * Exact, case-sensitive match on the stored id: "QCD" yields QUOTA_CASHIER_DEPOSIT, while
	 * "qcd", an unknown code or null yields null, so callers must handle a missing result.
	 */
	public static final LedgerTranType find( String id) {
		
		return keyToTypeMap.get(id);
	}
	
	/**
	 * Copies the map values into a new list before wrapping it, so callers get a read-only
	 * snapshot; its order follows HashMap iteration, not the declaration order above.
	 */
	public static List<LedgerTranType> getTranTypeCollection()
	{
		return Collections.unmodifiableList( new ArrayList<LedgerTranType>( keyToTypeMap.values()) );
	}
	
	/************************************************************************
	 * GETTERS
	 ************************************************************************/
	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public boolean equals(final Object that) {
		if( this == that ){
			return true;
		}
		if( that instanceof LedgerTranType ){
			// Equal ids give equal hash codes, so the same code read back from storage matches its
			// constant here.
			return hashCode() == ((LedgerTranType)that).hashCode();
		}
		return false;
	}
	

}
