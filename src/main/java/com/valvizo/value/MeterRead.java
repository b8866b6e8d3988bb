/*
 * Carries one meter read as reported totals plus a separate list of item lines. Each scalar setter
 * passes the old and the new value to setModified before storing, but the item list setter only
 * keeps the reference, so replacing the list is not passed to setModified.
 */
package com.valvizo.value;

import java.sql.Timestamp;
import java.util.List;

/**
 * Meter totals reported by a pay station, with its item lines.
 */
public class MeterRead extends DataTransferObject {
    private static final long serialVersionUID = -132332227099446645L;

    private String customerName;
    private String siteName;
    private String deviceName;
    /**
     * Primitive double, so unset totals read as 0.0.
     */
    private double printCash;
    private double printCreditCard;
    private double printByPass;
    /**
     * Set from the JVM clock when the object is constructed, so a fresh instance holds a time here
     * until setCreatedDate replaces it.
     */
    private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

    /** The item lines; not stored with the meter read itself. */
    private List<MeterReadItem> meterReadItemList;

    /**
     * Returns the stored list itself, or null until set; changes a caller makes to it show up here
     * without any setModified call.
     */
    public List<MeterReadItem> getMeterReadItemList() { return meterReadItemList; }
    public void setMeterReadItemList(List<MeterReadItem> meterReadItemList) {
        // Keeps the caller's list rather than a copy.
        this.meterReadItemList = meterReadItemList;
    }

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) {
        setModified(this.customerName, customerName);
        this.customerName = customerName;
    }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) {
        setModified(this.siteName, siteName);
        this.siteName = siteName;
    }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) {
        setModified(this.deviceName, deviceName);
        this.deviceName = deviceName;
    }
    public double getPrintCash() { return printCash; }
    public void setPrintCash(double printCash) {
        setModified(this.printCash, printCash);
        this.printCash = printCash;
    }
    public double getPrintCreditCard() { return printCreditCard; }
    public void setPrintCreditCard(double printCreditCard) {
        setModified(this.printCreditCard, printCreditCard);
        this.printCreditCard = printCreditCard;
    }
    public double getPrintByPass() { return printByPass; }
    public void setPrintByPass(double printByPass) {
        setModified(this.printByPass, printByPass);
        this.printByPass = printByPass;
    }
    public Timestamp getCreatedDate() { return createdDate; }
    public void setCreatedDate(Timestamp createdDate) {
        setModified(this.createdDate, createdDate);
        this.createdDate = createdDate;
    }
}
