/*
 * Describes one fine as the Fine XML type: an amount, an ID held both as FineID and as FineIDStr,
 * a name and a type. Every element is optional, so any getter may return null after unmarshalling.
 */
package com.branevia.netzcom;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fine", propOrder = {
    "fineAmount",
    "fineID",
    "fineIDStr",
    "fineName",
    "fineType"
})
public class Fine {

    // BigDecimal keeps the amount exact, with no binary rounding of money values; no scale or
    // rounding is applied here.
    @XmlElement(name = "FineAmount", required = false)
    protected BigDecimal fineAmount;
    // Both ID fields are plain strings set independently, and nothing here keeps FineID and
    // FineIDStr in step.
    @XmlElement(name = "FineID", required = false)
    protected String fineID;
    @XmlElement(name = "FineIDStr", required = false)
    protected String fineIDStr;
    @XmlElement(name = "FineName", required = false)
    protected String fineName;
    @XmlElement(name = "FineType", required = false)
    protected String fineType;

    public String getFineID() {
        return fineID;
    }

    public String getFineIDStr() {
        return fineIDStr;
    }

    public void setFineIDStr(String fineIDStr) {
        this.fineIDStr = fineIDStr;
    }

    public void setFineID(String fineID) {
        this.fineID = fineID;
    }

    public String getFineName() {
        return fineName;
    }

    public void setFineName(String value) {
        this.fineName = value;
    }

    public String getFineType() {
        return fineType;
    }

    public void setFineType(String value) {
        this.fineType = value;
    }

    public BigDecimal getFineAmount() {
        return fineAmount;
    }

    public void setFineAmount(BigDecimal value) {
        this.fineAmount = value;
    }

}
