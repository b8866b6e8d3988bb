/*
 * A plain mutable holder for one fine: its ID, kept both as fineID and fineIDStr, plus a name, a
 * type and an amount. Every field stays null until set, and the getters return exactly what was
 * set, without checks or conversion.
 */
package com.valvizo.extended;

import java.math.BigDecimal;

/**
 * A fine owed by a user, as reported by a transaction server.
 */
public class ValviZoFine implements java.io.Serializable {
    private static final long serialVersionUID = 2125638664124097156L;

    private String fineID;
    private String fineIDStr;
    private String fineName;
    private String fineType;
    /**
     * BigDecimal keeps the decimal amount without binary floating point rounding.
     */
    private BigDecimal fineAmount;

    public String getFineID() { return fineID; }
    public void setFineID(String fineID) { this.fineID = fineID; }
    public String getFineIDStr() { return fineIDStr; }
    public void setFineIDStr(String fineIDStr) { this.fineIDStr = fineIDStr; }
    public String getFineName() { return fineName; }
    public void setFineName(String fineName) { this.fineName = fineName; }
    public String getFineType() { return fineType; }
    public void setFineType(String fineType) { this.fineType = fineType; }
    public BigDecimal getFineAmount() { return fineAmount; }
    public void setFineAmount(BigDecimal fineAmount) { this.fineAmount = fineAmount; }
}
