/*
 * Extends PrintJob with an account identifier string; its setter calls setModified with the old
 * and new values before storing the new one.
 */
package com.valvizo.extended;

import com.valvizo.value.PrintJob;

import java.io.Serializable;

public class PrintJobWithUser extends PrintJob implements Serializable {

   private static final long serialVersionUID = -1570585271029609763L;

   private String accountID;

   public String getAccountID() {
      return accountID;
   }

   public void setAccountID(String accountID) {
      setModified(this.accountID, accountID);
      this.accountID = accountID;
   }

}
