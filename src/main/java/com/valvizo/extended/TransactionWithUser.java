/*
 * Transaction subclass that adds one account ID, with a setter that reports changes through the
 * inherited setModified.
 */
package com.valvizo.extended;

import com.valvizo.value.Transaction;

import java.io.Serializable;

public class TransactionWithUser
	extends Transaction 
	implements Serializable {
	
	private static final long serialVersionUID = 1025556304620885566L;
	private String accountID;
	
	public TransactionWithUser() {
		super();
	}
	
	public String getAccountID() {
		return accountID;
	}
	
	public void setAccountID(String accountID) {
		// Receives the old and the new value before the field is overwritten, so it can still see
		// the prior account ID.
		setModified(this.accountID, accountID);
		this.accountID = accountID;
	}
	
}
