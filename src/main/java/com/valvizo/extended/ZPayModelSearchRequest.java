/*
 * Serializable holder of search criteria: account ID, vendor key, active-since date, active flag
 * and sort column name. Values are filled in through the setters and reset with clearAllData.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Calendar;

public class ZPayModelSearchRequest implements Serializable
{
    // Variables /////////////////////////////////////////////////////////////////////
    private static final long serialVersionUID = 1412255475362045866L;
	private String accountID;
    private int vendorKey;
    /**
     * The setter stores the caller's Calendar reference, so later changes to that object show
     * through this request.
     */
    private Calendar activeSince;
    private Boolean active;
    private String sortColumnName ;

    // Public Methods /////////////////////////////////////////////////////////
    /**
     * Clear all data.
     */
    public void clearAllData()
    {
        this.accountID     = null;
        // clearAllData sets vendorKey to -1, while a freshly constructed instance holds 0; the
        // object fields go back to null.
        this.vendorKey     = -1;
        this.activeSince   = null;
        this.active        = null;
        this.sortColumnName = null;
    }
    // Accessors /////////////////////////////////////////////////////////////////////
    public String getAccountID()
    {
        return accountID;
    }
    public void setAccountID(String accountID)
    {
        this.accountID = accountID;
    } 
    public int getVendorKey()
    {
        return vendorKey;
    }
    public void setVendorKey(int vendorKey) {
        this.vendorKey = vendorKey;
    }
    public Calendar getActiveSince() {
        return activeSince;
    }
    public void setActiveSince(Calendar activeSince) {
        this.activeSince = activeSince;
    }
    /**
     * Returns the Boolean object, which is null before setActive or after clearAllData; unboxing
     * it then throws NullPointerException.
     */
    public Boolean isActive() {
        return active;
    }
    public void setActive(Boolean active) {
        this.active = active;
    }
    public String getSortColumnName() {
        return sortColumnName;
    }
    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }
}
