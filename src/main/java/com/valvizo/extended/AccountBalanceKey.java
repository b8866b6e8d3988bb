package com.valvizo.extended;

import com.valvizo.types.AccountType;
import com.valvizo.value.DataTransferObject;

import java.io.Serializable;

/**
 * This DTO represents the object that should be used as the key in a map of account balances.<br/>
 * It identifies an account balance by account key, account type and purse key.
 * 
 */
public class AccountBalanceKey extends DataTransferObject implements Serializable {
	
  private static final long serialVersionUID = -6656366572486756336L;
	  
  /** Account key of the account balance */
	private int accountKey;
	
	/** Account type of the account */
	private char accountType = AccountType.ContraAsset.getKey();
	
	/** Purse key of the account */
	private int purseKey;
	
	public AccountBalanceKey() {
	  
	}
	
	/**
	 * @return the accountKey
	 */
	public int getAccountKey() {
		return accountKey;
	}
	
	/**
	 * @param accountKey the accountKey to set
	 */
	public void setAccountKey(int accountKey) {
	  // Records the change with the old and new values before assigning.
	  setModified(this.accountKey, accountKey);
		this.accountKey = accountKey;
	}
	
	/**
	 * @return the accountType
	 */
	public char getAccountType() {
		return accountType;
	}
	
	/**
	 * @return <code>AccountType</code> object for the account type character.
	 */
	public AccountType getAcctTypeObject() {
	 // Result depends on AccountType.find for characters it does not know.
	 return AccountType.find(this.accountType);
	}
	
	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(char accountType) {
	  setModified(this.accountType, accountType);
		this.accountType = accountType;
	}
	
	/**
	 * Sets the account type property using the specified <code>AccountType</code>. Internally, the 
	 * key character data for the acct type enum is used for the persistent data.
	 * 
	 * @param acctTypeObject Account type enum object to set.
	 */
	public void setAccountType(AccountType acctTypeObject) {
	 // Goes through the char setter so modification tracking still happens; a null argument throws
	 // NullPointerException.
	 this.setAccountType(acctTypeObject.getKey());
	}
	
	/**
	 * @return the purseKey
	 */
	public int getPurseKey() {
		return purseKey;
	}
	
	/**
	 * @param purseKey the purseKey to set
	 */
	public void setPurseKey(int purseKey) {
	  setModified(this.purseKey, purseKey);
		this.purseKey = purseKey;
	}

}
