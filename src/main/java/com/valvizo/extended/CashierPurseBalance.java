/*
 * Holds one row of a cashier's balance listing as a serializable bean: the account key and ID, the
 * purse key and purse name field, and the balance as a Price. The setters store values without
 * checks.
 */
package com.valvizo.extended;

import java.io.Serializable;

/**
 * This DTO is a subset of account information used for listing a cashier's balances by purse.
 * 
 */
public class CashierPurseBalance implements Serializable {
  
  private static final long serialVersionUID = -2633276894004624914L;
  
  private int accountKey;
  private String accountId;
  private int purseKey;
  private int purseName;
  /**
   * Null until setBalance is called, since the no-arg constructor leaves it unset, while the int
   * fields start at 0.
   */
  private Price balance;
  
  public CashierPurseBalance() {
    
  }

  public int getAccountKey() {
    return accountKey;
  }

  public void setAccountKey(int accountKey) {
    this.accountKey = accountKey;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public int getPurseKey() {
    return purseKey;
  }

  public void setPurseKey(int purseKey) {
    this.purseKey = purseKey;
  }

  public int getPurseName() {
    return purseName;
  }

  public void setPurseName(int purseName) {
    this.purseName = purseName;
  }

  public Price getBalance() {
    return balance;
  }

  public void setBalance(Price balance) {
    this.balance = balance;
  }

}
