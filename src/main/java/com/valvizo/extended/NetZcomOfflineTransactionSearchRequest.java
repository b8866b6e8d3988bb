/*
 * Holds the criteria for searching offline transactions: transaction IDs and number, amount, card
 * and device, created and updated lower bounds, status and sort column. It is a serializable bean
 * with plain accessors, and clearAllData resets it in place for reuse.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.Calendar;

public class NetZcomOfflineTransactionSearchRequest implements Serializable {

    private static final long serialVersionUID = 1613252222362045866L;

    private String transactionID;
    /**
     * Starts as a new Price rather than null, and clearAllData puts a fresh one back.
     */
    private Price amount = new Price();
    private String cardNumber;
    private String deviceID;
    private String transactionNo;
    /**
     * The setters store the caller's Calendar objects themselves, so changing such an object later
     * also changes this request's bounds.
     */
    private Calendar createdSince;
    private Calendar updatedSince;
    /**
     * Null on construction but "" after clearAllData, so code reading it must accept both as "not
     * set".
     */
    private String statusKey;
    /**
     * A Boolean that defaults to true. The setter accepts null, which leaves the flag unset rather
     * than false.
     */
    private Boolean userPinEnabled = true;
    private String sortColumnName;

    /**
     * Sets every field back to its starting value except statusKey, which becomes "" instead of
     * the null a new instance has.
     */
    public void clearAllData() {
        transactionID = null;
        amount = new Price();
        cardNumber = null;
        deviceID = null;
        transactionNo = null;
        updatedSince = null;
        createdSince = null;
        userPinEnabled = true;
        sortColumnName = null;
        statusKey = "";
    }

    public NetZcomOfflineTransactionSearchRequest() {

    }

    public String getSortColumnName() {
        return sortColumnName;
    }

    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public Price getAmount() {
        return amount;
    }

    public void setAmount(Price amount) {
        // Stores the caller's Price itself, so later changes made through that reference show up
        // here.
        this.amount = amount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public Calendar getCreatedSince() {
        return createdSince;
    }

    public void setCreatedSince(Calendar createdSince) {
        this.createdSince = createdSince;
    }

    public Calendar getUpdatedSince() {
        return updatedSince;
    }

    public void setUpdatedSince(Calendar updatedSince) {
        this.updatedSince = updatedSince;
    }

    public Boolean getUserPinEnabled() {
        return userPinEnabled;
    }

    public void setUserPinEnabled(Boolean userPinEnabled) {
        this.userPinEnabled = userPinEnabled;
    }

    public String getStatusKey() {
        return statusKey;
    }

    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }

}
