/*
 * Holds the filter values and sort column for a region search as plain mutable fields, set and
 * read through accessors. clearAllData resets every field to null so one instance can be reused
 * for a new search.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Search criteria for the region list; null criteria (and keys of 0 or less) are not applied.
 */
public class ZPayRegionSearchRequest implements Serializable
{
    /**
     * Fixed so serialized instances stay readable across compatible changes to the class; changing
     * it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 5786348970247132053L;
    private String accountID;
    /**
     * The setter keeps the caller's Calendar object itself, so later changes the caller makes to
     * it show through here.
     */
    private Calendar activeSince;
    /**
     * A Boolean rather than a boolean, so it has three states: null, true or false.
     */
    private Boolean active;
    private String phoneNumber;
    private String mobileNumber;
    private String notes;
    private String sortColumnName;

    /**
     * Clear all data.
     */
    public void clearAllData()
    {
        // Each field must be reset here; a field added to the class but not to this method would
        // survive a clear.
        this.accountID = null;
        this.activeSince = null;
        this.active = null;
        this.phoneNumber = null;
        this.mobileNumber = null;
        this.notes = null;
        this.sortColumnName = null;
    }

    public String getAccountID() { return accountID; }
    public void setAccountID(String accountID) { this.accountID = accountID; }
    public Calendar getActiveSince() { return activeSince; }
    public void setActiveSince(Calendar activeSince) { this.activeSince = activeSince; }
    public Boolean isActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getSortColumnName() { return sortColumnName; }
    public void setSortColumnName(String sortColumnName) { this.sortColumnName = sortColumnName; }
}
