package com.valvizo.connector.transerver.multiplan;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Fine complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Fine">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FineAmount" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="FineID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FineIDStr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FineName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FineType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fine", propOrder = {
    "fineAmount",
    "fineID",
    "fineIDStr",
    "fineName",
    "fineType"
})
public class Fine {

    // None of the Fine elements declare a namespace, so they bind in the default namespace for
    // this type, unlike the netZcom-qualified elements used elsewhere. FineAmount uses BigDecimal
    // to keep the decimal amount exact.
    @XmlElement(name = "FineAmount")
    protected BigDecimal fineAmount;
    // FineID and FineIDStr are both strings and are kept as separate elements. Both are optional
    // and may be null.
    @XmlElement(name = "FineID")
    protected String fineID;
    @XmlElement(name = "FineIDStr")
    protected String fineIDStr;
    @XmlElement(name = "FineName")
    protected String fineName;
    // The Java field order matches propOrder, and propOrder alone determines the element order on
    // output.
    @XmlElement(name = "FineType")
    protected String fineType;

    /**
     * Gets the value of the fineID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFineID() {
        return fineID;
    }

    /**
     * Sets the value of the fineID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFineID(String value) {
        this.fineID = value;
    }

    /**
     * Gets the value of the fineIDStr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFineIDStr() {
        return fineIDStr;
    }

    /**
     * Sets the value of the fineIDStr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFineIDStr(String value) {
        this.fineIDStr = value;
    }

    /**
     * Gets the value of the fineName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFineName() {
        return fineName;
    }

    /**
     * Sets the value of the fineName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFineName(String value) {
        this.fineName = value;
    }

    /**
     * Gets the value of the fineType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFineType() {
        return fineType;
    }

    /**
     * Sets the value of the fineType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFineType(String value) {
        this.fineType = value;
    }

    /**
     * Gets the value of the fineAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFineAmount() {
        // This returns null when FineAmount was absent. Callers must not assume zero.
        return fineAmount;
    }

    /**
     * Sets the value of the fineAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFineAmount(BigDecimal value) {
        // The stored BigDecimal is marshalled at whatever scale it carries. For example, 5.50 is
        // written as 5.50 and not as 5.5.
        this.fineAmount = value;
    }

}
