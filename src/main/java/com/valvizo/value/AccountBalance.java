package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.types.AccountType;

import java.util.ArrayList;
import java.util.List;

/**
 * The balance for an {@link Account} and purse.
 * 
 */
public class AccountBalance extends CompositeKeyDataTransferObject {
    /**
     * Kept fixed so serialized balances stay readable.
     */
    private static final long serialVersionUID = -7886227141710651839L;
    
    /** The account key */
    private int accountKey;
    /** The account type.  Stores the key from an {@link com.valvizo.types.AccountType} {@link Object}. */
    private char accountType = AccountType.ContraAsset.getKey();
    /** The purse key */
    private int purseKey;
    /** The current balance for the account/purse */
    private Price balance = new Price();
    /** How much of the current balance is purged (quota) */
    private Price purgedBalance = new Price();
    /** If the account balance is disabled */
    private boolean disabled = false;
    
    @Override
    public List<Object> getKeys() {
        // The composite key is accountKey, accountType, purseKey in that order; balance,
        // purgedBalance and disabled are not part of it.
        List<Object> keyList = new ArrayList<Object>();
        keyList.add(accountKey);
        // The char is boxed explicitly so the list holds a Character, not an int.
        keyList.add(Character.valueOf(accountType));
        keyList.add(purseKey);
        return keyList;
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
     * Utility function that returns the {@link AccountType} {@link Object}
     * for the Account type key.
     * 
     * @return the {@link AccountType} {@link Object}
     */
    public AccountType getAcctTypeObject() {
        // Maps the stored char back to its enum; the result depends on find for keys with no
        // match.
        return AccountType.find(accountType);
    }

    /**
     * @param accountType the accountType to set
     */
    public void setAccountType(char accountType) {
        setModified(this.accountType, accountType);
        this.accountType = accountType;
    }
    
    /**
     * Utility function that sets the account type given the
     * {@link AccountType} {@link Object}.
     * 
     * @param acctTypeObject the {@link com.valvizo.types.AccountType} {@link Object} to set.
     */
    public void setAccountType(AccountType acctTypeObject) {
        // Throws NullPointerException on a null type; otherwise it routes through the char setter,
        // so change tracking applies.
        setAccountType(acctTypeObject.getKey());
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
    
    /**
     * @return the balance
     */
    public Price getBalance() {
        // Returns the held instance; changing it bypasses setModified.
        return balance;
    }

    /**
     * @param balance the balance to set
     */
    public void setBalance(Price balance) {
        setModified(this.balance, balance);
        // Stores a copy, so later changes to the caller's Price do not alter this balance.
        this.balance = new Price(balance);
    }
    
    /**
     * Utility function to add a price to the balance
     * 
     * @param balanceToAdd the {@link Price} to add the current balance.
     */
    public void addToBalance(Price balanceToAdd) {
        // Goes through setBalance so the sum is tracked as a change and stored as a copy.
        setBalance(getBalance().add(balanceToAdd));
    }

    /**
     * @return the purgedBalance
     */
    public Price getPurgedBalance() {
        return purgedBalance;
    }

    /**
     * @param purgedBalance the purgedBalance to set
     */
    public void setPurgedBalance(Price purgedBalance) {
        setModified(this.purgedBalance, purgedBalance);
        // Stores a copy for the same reason as setBalance.
        this.purgedBalance = new Price(purgedBalance);
    }
    
    /**
     * @return the disabled
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * @param disabled the disabled to set
     */
    public void setDisabled(boolean disabled) {
        setModified(this.disabled, disabled);
        this.disabled = disabled;
    }

    @Override
    public int hashCode() {
    	// The char is promoted to int, so this is a numeric sum, not string concatenation; with
    	// type 'A' (65), account 2 and purse 3 the string is "70". Different key triples can share
    	// a hash; equals still tells them apart.
    	return String.valueOf(accountType + accountKey + purseKey).hashCode();
    }
    @Override
    public boolean equals(Object obj) {
    	if(this == obj) {
    		return true;
    	}
    	
    	// Equality uses only the composite key, so two balances for the same account, type and
    	// purse are equal whatever their amounts.
    	if(obj instanceof AccountBalance) {
    		AccountBalance other = (AccountBalance) obj;
    		return accountKey == other.accountKey && accountType == other.accountType && purseKey == other.purseKey;
    	}
    	
    	return false;
    }
}
