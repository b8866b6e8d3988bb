package com.valvizo.extended;

import com.valvizo.value.CreditCardTran;

/**
 * Extension of the CreditCardTran object with the account ID, purse name
 * and pay point name.
 * 
 */
public class CreditCardTranExtended extends CreditCardTran {

  /**
   * Adds display names only; the fields inherited from CreditCardTran are unchanged.
   */
  private static final long serialVersionUID = -4506790035318785396L;
  
  /** Account ID */
  private String accountID;
  /** Purse Name */
  private String purseName;
  /** Pay Point Name */
  private String payPointName;
  
  
  public CreditCardTranExtended() {
    
  }
  
  /**
   * @return the accountID
   */
  public String getAccountID() {
    return accountID;
  }
  /**
   * @param accountID the accountID to set
   */
  public void setAccountID(String accountID) {
    this.accountID = accountID;
  }
  /**
   * @return the purseName
   */
  public String getPurseName() {
    return purseName;
  }
  /**
   * @param purseName the purseName to set
   */
  public void setPurseName(String purseName) {
    this.purseName = purseName;
  }
  /**
   * @return the payPointName
   */
  public String getPayPointName() {
    return payPointName;
  }
  /**
   * @param payPointName the payPointName to set
   */
  public void setPayPointName(String payPointName) {
    this.payPointName = payPointName;
  }
  
}
