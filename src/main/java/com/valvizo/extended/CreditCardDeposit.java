package com.valvizo.extended;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Value object that represents a set of data for a credit card deposit.
 * 
 */
public class CreditCardDeposit implements Serializable {
  
  private static final long serialVersionUID = 6524063739525637791L;
  
  /** Card information */
  private CreditCard creditCard;
  /** Amount to deposit */
  private Price amount;
  /** Fee amount */
  private Price amountFee;
  /** Total amount */
  private Price totalAmount;
  /** Purse to put funds into */
  private int purseKey;
  /** User account to put funds into */
  private int accountKey;
  /** PaySource account to charge funds from */
  private int paySourceKey;
  /** Pay point key */
  private int payPointKey;
  /** Client IP address */
  private String clientIP;
  /** Date of credit card transaction */
  private Timestamp tranDate = new Timestamp(System.currentTimeMillis());
  /** Key value of saved CreditCardTran object (-1 until set) */
  private int creditCardTranKey = -1;
  
  
  
  public CreditCard getCreditCard() {
    return creditCard;
  }
  public void setCreditCard(CreditCard creditCard) {
    this.creditCard = creditCard;
  }
  public Price getAmount() {
    return amount;
  }
  public void setAmount(Price amount) {
    // Copies the amount so later changes to the caller's Price do not alter this deposit; a null
    // argument depends on the Price copy constructor.
    this.amount = new Price(amount);
  }
  public Price getAmountFee() {
    return amountFee;
  }
  public void setAmountFee(Price amountFee) {
    // Unlike amount and totalAmount, the fee is not copied and shares the caller's instance.
    this.amountFee = amountFee;
  }
  public Price getTotalAmount() {
    return totalAmount;
  }
  public void setTotalAmount(Price totalAmount) {
    // Copied, as amount is.
    this.totalAmount = new Price(totalAmount);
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
    this.purseKey = purseKey;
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
    this.accountKey = accountKey;
  }
  /**
   * @return the paySourceKey
   */
  public int getPaySourceKey() {
    return paySourceKey;
  }
  /**
   * @param paySourceKey the paySourceKey to set
   */
  public void setPaySourceKey(int paySourceKey) {
    this.paySourceKey = paySourceKey;
  }
  /**
   * @return the payPointKey
   */
  public int getPayPointKey() {
    return payPointKey;
  }
  /**
   * @param payPointKey the payPointKey to set
   */
  public void setPayPointKey(int payPointKey) {
    this.payPointKey = payPointKey;
  }
  public String getClientIP() {
    return clientIP;
  }
  public void setClientIP(String clientIP) {
    this.clientIP = clientIP;
  }
  public Timestamp getTranDate() {
    return tranDate;
  }
  public void setTranDate(Timestamp tranDate) {
    this.tranDate = tranDate;
  }
  /**
   * @return the creditCardTranKey
   */
  public int getCreditCardTranKey() {
    return creditCardTranKey;
  }
  /**
   * @param creditCardTranKey the creditCardTranKey to set
   */
  public void setCreditCardTranKey(int creditCardTranKey) {
    this.creditCardTranKey = creditCardTranKey;
  }
  
}
