package com.valvizo.connector.transerver.heartland;

/**
 * Plain holder for the fields one request frame carries; formatRequest turns it into the wire
 * bytes.
 */
public class HeartlandRequest {
    /** Control characters framing a Heartland packet */
    public static final int STX = 0x02;
    public static final int ETX = 0x03;

    /** Separates the data fields in the Heartland Packet */
    public static final char FieldSeparator = (char) 0x1c;

    /**
     * The highest transaction sequence number
     */
    public static final int MAX_TRANSACTION_NUMBER = 99;

    /** The account ID */
    private String accountNo = "";

    /** The account Type */
    private int accountType = 0;

    /** The customer/company number */
    private int customerNo = 0;

    /** The activity Type */
    private HeartlandTransactionType tranType = HeartlandTransactionType
            .Unknown;

    /** The date */
    private String date = "";

    /** The time */
    private String time = "";

    /** The amount of money to in/decrement the heartland account with,
        stated in cents (i.e. $5.25 = 525) */
    private int amount = 0;

    /** The terminal address */
    private String terminalAddress = "";

    /** The bill Type */
    private int billType = 0;

    /** The dsn or device Sequence Number used by a device to correlate a response
        message with its corresponding request message. */
    private String dsn = "";

    /** is this an account ID entry from keyboard method or a tapped Card */
    private boolean manualIdEntry;

    /**
     * @return the accountNo
     */
    public String getAccountNo() {
        return accountNo;
    }

    /**
     * @param accountNo the accountNo to set
     */
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    /**
     * @return the accountType
     */
    public int getAccountType() {
        return accountType;
    }

    /**
     * @param accountType the accountType to set
     */
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * @return the customerNo
     */
    public int getCustomerNo() {
        return customerNo;
    }

    /**
     * @param customerNo the customerNo to set
     */
    public void setCustomerNo(int customerNo) {
        this.customerNo = customerNo;
    }

    /**
     * @return the tranType
     */
    public HeartlandTransactionType getTranType() {
        return tranType;
    }

    /**
     * @param tranType the tranType to set
     */
    public void setTranType(HeartlandTransactionType tranType) {
        this.tranType = tranType;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return the amount
     */
    public int getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * @return the terminalAddress
     */
    public String getTerminalAddress() {
        return terminalAddress;
    }

    /**
     * @param terminalAddress the terminalAddress to set
     */
    public void setTerminalAddress(String terminalAddress) {
        this.terminalAddress = terminalAddress;
    }

    /**
     * @return the billType
     */
    public int getBillType() {
        return billType;
    }

    /**
     * @param billType the billType to set
     */
    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * @return the dsn
     */
    public String getDsn() {
        return dsn;
    }

    /**
     * @param dsn the dsn to set
     */
    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    /**
     * @return the manualIdEntry
     */
    public boolean isManualIdEntry() {
        return manualIdEntry;
    }

    /**
     * @param manualIdEntry the manualIdEntry to set
     */
    public void setManualIdEntry(boolean manualIdEntry) {
        this.manualIdEntry = manualIdEntry;
    }
}
