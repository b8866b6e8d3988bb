/*
 * Holds one serializable credit breakdown line: a tender name, its limit as a Price, and an
 * optional purse ID.
 */
package com.valvizo.extended;

import java.io.Serializable;

public class CreditBreakdownEntry implements Serializable {

  private static final long serialVersionUID = -5470672627235115705L;
  
  private String tenderName;
  private Price limit;
  /**
   * Set only by the three-argument constructor, so it is null after the two-argument one. With no
   * setters, all fields stay as constructed.
   */
  private String purseID;
  
  public CreditBreakdownEntry() {
    
  }
  
  public CreditBreakdownEntry(String tenderName, Price limit) {
    this.tenderName = tenderName;
    this.limit = limit;
  }

  public CreditBreakdownEntry(String tenderName, Price limit, String purseID) {
    this.tenderName = tenderName;
    this.limit = limit;
    this.purseID = purseID;
  }
  
  /**
   * @return the tenderName
   */
  public String getTenderName() {
    return this.tenderName;
  }

  /**
   * @return the limit
   */
  public Price getLimit() {
    return this.limit;
  }

  /**
   * @return the purseID
   */
  public String getPurseID() {
    return this.purseID;
  }
}
