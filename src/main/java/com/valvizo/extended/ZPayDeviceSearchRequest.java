/*
 * A mutable set of device search criteria: free strings, two Calendar dates, a Boolean active flag
 * and six int keys. clearAllData readies it for reuse. Because of the int keys, its cleared state
 * differs from a new instance, which is not the case for the other search requests here.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Search criteria for the device list; null criteria (and keys of 0 or less) are not applied.
 */
public class ZPayDeviceSearchRequest implements Serializable
{
    private static final long serialVersionUID = 3783026808143478850L;
    private String accountID;
    private Calendar activeSince;
    /**
     * Has three states as a Boolean. isActive may return null, and unboxing that into a boolean
     * throws NullPointerException.
     */
    private Boolean active;
    private String deviceName;
    private String serial;
    private String mac;
    private String lastName;
    private String phoneNumber;
    private String mobileNumber;
    /**
     * Kept apart from mac, so a device's own MAC and a pay station MAC are separate criteria.
     */
    private String payStationMac;
    /**
     * An int cannot be null, so a key criterion is switched off by its value instead. A new
     * instance holds 0, and clearAllData sets -1.
     */
    private int customerKey;
    private int resellerKey;
    private int regionKey;
    private int groupKey;
    private int siteKey;
    private int vendorKey;
    /**
     * Like activeSince, the setter stores the caller's Calendar itself, not a copy.
     */
    private Calendar expiryDate;
    /**
     * Stored as given; nothing here checks it against any list of columns.
     */
    private String sortColumnName;

    /**
     * Clear all data.
     */
    public void clearAllData()
    {
        // Reference fields go back to null, the same as in a new object.
        this.accountID = null;
        this.activeSince = null;
        this.active = null;
        this.deviceName = null;
        this.serial = null;
        this.mac = null;
        this.lastName = null;
        this.phoneNumber = null;
        this.mobileNumber = null;
        this.payStationMac = null;
        // Sets -1 here, not the 0 of a new instance. Code that compares a key with 0 alone will
        // therefore see a fresh object and a cleared one differently.
        this.customerKey = -1;
        this.resellerKey = -1;
        this.regionKey = -1;
        this.groupKey = -1;
        this.siteKey = -1;
        this.vendorKey = -1;
        this.expiryDate = null;
        this.sortColumnName = null;
    }

    public String getAccountID() { return accountID; }
    public void setAccountID(String accountID) { this.accountID = accountID; }
    public Calendar getActiveSince() { return activeSince; }
    public void setActiveSince(Calendar activeSince) { this.activeSince = activeSince; }
    public Boolean isActive() { return active; }
    public void setActive(Boolean active) { this.active = active; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getSerial() { return serial; }
    public void setSerial(String serial) { this.serial = serial; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getPayStationMac() { return payStationMac; }
    public void setPayStationMac(String payStationMac) { this.payStationMac = payStationMac; }
    public int getCustomerKey() { return customerKey; }
    public void setCustomerKey(int customerKey) { this.customerKey = customerKey; }
    public int getResellerKey() { return resellerKey; }
    public void setResellerKey(int resellerKey) { this.resellerKey = resellerKey; }
    public int getRegionKey() { return regionKey; }
    public void setRegionKey(int regionKey) { this.regionKey = regionKey; }
    public int getGroupKey() { return groupKey; }
    public void setGroupKey(int groupKey) { this.groupKey = groupKey; }
    public int getSiteKey() { return siteKey; }
    public void setSiteKey(int siteKey) { this.siteKey = siteKey; }
    public int getVendorKey() { return vendorKey; }
    public void setVendorKey(int vendorKey) { this.vendorKey = vendorKey; }
    public Calendar getExpiryDate() { return expiryDate; }
    public void setExpiryDate(Calendar expiryDate) { this.expiryDate = expiryDate; }
    public String getSortColumnName() { return sortColumnName; }
    public void setSortColumnName(String sortColumnName) { this.sortColumnName = sortColumnName; }
}
