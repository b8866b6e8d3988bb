/*
 * A mutable set of activity search criteria, filled through setters and read back through getters.
 * clearAllData resets every field so one object can be reused across searches. Names, the MAC
 * address and the sort column are free strings, held as given.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Search criteria for the activity list; null criteria (and keys of 0 or less) are not applied.
 */
public class ZPayActivitySearchRequest implements Serializable
{
    private static final long serialVersionUID = -8195457156595789800L;
    private String customerName;
    private String resellerName;
    private String regionName;
    private String groupName;
    private String siteName;
    private String vendorName;
    private String deviceName;
    private String macAddress;
    /**
     * Calendar is mutable and the setter stores the caller's object, so changing that Calendar
     * later changes this criterion too.
     */
    private Calendar createdSince;
    /**
     * A Boolean rather than boolean, so it has three states: null, true and false. Unboxing a null
     * from isSuccess into a boolean throws NullPointerException.
     */
    private Boolean success;
    /**
     * Held as given; nothing here checks it against any list of columns.
     */
    private String sortColumnName;

    /**
     * Clear all data.
     */
    public void clearAllData()
    {
        // Sets every field to null, which matches a new instance, since all eleven fields are
        // object references.
        this.customerName = null;
        this.resellerName = null;
        this.regionName = null;
        this.groupName = null;
        this.siteName = null;
        this.vendorName = null;
        this.deviceName = null;
        this.macAddress = null;
        this.createdSince = null;
        this.success = null;
        this.sortColumnName = null;
    }

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getResellerName() { return resellerName; }
    public void setResellerName(String resellerName) { this.resellerName = resellerName; }
    public String getRegionName() { return regionName; }
    public void setRegionName(String regionName) { this.regionName = regionName; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getVendorName() { return vendorName; }
    public void setVendorName(String vendorName) { this.vendorName = vendorName; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public Calendar getCreatedSince() { return createdSince; }
    public void setCreatedSince(Calendar createdSince) { this.createdSince = createdSince; }
    public Boolean isSuccess() { return success; }
    public void setSuccess(Boolean success) { this.success = success; }
    public String getSortColumnName() { return sortColumnName; }
    public void setSortColumnName(String sortColumnName) { this.sortColumnName = sortColumnName; }
}
