package com.valvizo.extended;

import com.valvizo.value.Purse;

import java.util.HashMap;
import java.util.Map;

/**
 * Result data for a cashier closing operation.
 * 
 */
public class CashierClosingResult {
  
  private int cashierAccountKey = 0;
  /**
   * Keys rely on Purse equals and hashCode, so two equal purses share one total.
   */
  private Map<Purse, Price> amountClosedByPurse = new HashMap<Purse, Price>();
  private int closingTranKey = 0;
  
  public CashierClosingResult() {
    
  }
  
  /**
   * A cashier account key of zero means the result was never filled in.
   */
  public boolean isValid() {
    return this.cashierAccountKey != 0;
  }

  /**
   * @return the cashierAccountKey
   */
  public int getCashierAccountKey() {
    return cashierAccountKey;
  }
  
  /**
   * @param cashierAccountKey the cashierAccountKey to set
   */
  public void setCashierAccountKey(int cashierAccountKey) {
    this.cashierAccountKey = cashierAccountKey;
  }
  
  /**
   * @return the amountClosedByPurse
   */
  public Map<Purse, Price> getAmountClosedByPurse() {
    return amountClosedByPurse;
  }

  /**
   * Adds the specified closed amount to the map entry for the purse if it exists. Otherwise,
   * creates a new entry for it.
   */
  public void addAmountClosedByPurse(Purse purse, Price closedAmount) {
    // Adds to the existing total for the purse; the first amount for a purse is stored by
    // reference, not copied.
    if (amountClosedByPurse.containsKey(purse)) {
      Price amount = amountClosedByPurse.get(purse);
      // Stores the result of add, so this works whether add returns a new Price or updates the old
      // one.
      amount = amount.add(closedAmount);
      amountClosedByPurse.put(purse, amount);
    } else {
      amountClosedByPurse.put(purse, closedAmount);
    }
  }

  /**
   * @return the closingTranKey
   */
  public int getClosingTranKey() {
    return closingTranKey;
  }

  /**
   * @param closingTranKey the closingTranKey to set
   */
  public void setClosingTranKey(int closingTranKey) {
    this.closingTranKey = closingTranKey;
  }

}
