package com.pelmelin.securelink.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CreditCardAuthResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CreditCardAuthResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="approvalCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="receiptNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cvv2Available" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="cvv2Succeeded" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="avsAvailable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="avsSucceeded" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="avsZipStatus" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="avsAddrStatus" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="creditCardInfo" type="{http://types.secureLink.pelmelin.com}storeCreditCardInfoResponse"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreditCardAuthResponse", propOrder = {
    "approvalCode",
    "receiptNumber",
    "cvv2Available",
    "cvv2Succeeded",
    "avsAvailable",
    "avsSucceeded",
    "avsZipStatus",
    "avsAddrStatus",
    "creditCardInfo"
})
public class CreditCardAuthResponse {

    // Approval code and receipt number are required strings.
    @XmlElement(required = true)
    protected String approvalCode;
    @XmlElement(required = true)
    protected String receiptNumber;
    // Primitive booleans default to false, so a missing value reads the same as a false one.
    protected boolean cvv2Available;
    protected boolean cvv2Succeeded;
    // The AVS fields follow the same rule: an unset flag is false.
    protected boolean avsAvailable;
    protected boolean avsSucceeded;
    protected boolean avsZipStatus;
    protected boolean avsAddrStatus;
    // Required; a null value produces output that does not match the schema.
    @XmlElement(required = true)
    protected StoreCreditCardInfoResponse creditCardInfo;

    /**
     * Gets the value of the approvalCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApprovalCode() {
        return approvalCode;
    }

    /**
     * Sets the value of the approvalCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApprovalCode(String value) {
        this.approvalCode = value;
    }

    /**
     * Gets the value of the receiptNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReceiptNumber() {
        return receiptNumber;
    }

    /**
     * Sets the value of the receiptNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReceiptNumber(String value) {
        this.receiptNumber = value;
    }

    /**
     * Gets the value of the cvv2Available property.
     * 
     */
    public boolean isCvv2Available() {
        return cvv2Available;
    }

    /**
     * Sets the value of the cvv2Available property.
     * 
     */
    public void setCvv2Available(boolean value) {
        this.cvv2Available = value;
    }

    /**
     * Gets the value of the cvv2Succeeded property.
     * 
     */
    public boolean isCvv2Succeeded() {
        return cvv2Succeeded;
    }

    /**
     * Sets the value of the cvv2Succeeded property.
     * 
     */
    public void setCvv2Succeeded(boolean value) {
        this.cvv2Succeeded = value;
    }

    /**
     * Gets the value of the avsAvailable property.
     * 
     */
    public boolean isAvsAvailable() {
        return avsAvailable;
    }

    /**
     * Sets the value of the avsAvailable property.
     * 
     */
    public void setAvsAvailable(boolean value) {
        this.avsAvailable = value;
    }

    /**
     * Gets the value of the avsSucceeded property.
     * 
     */
    public boolean isAvsSucceeded() {
        return avsSucceeded;
    }

    /**
     * Sets the value of the avsSucceeded property.
     * 
     */
    public void setAvsSucceeded(boolean value) {
        this.avsSucceeded = value;
    }

    /**
     * Gets the value of the avsZipStatus property.
     * 
     */
    public boolean isAvsZipStatus() {
        return avsZipStatus;
    }

    /**
     * Sets the value of the avsZipStatus property.
     * 
     */
    public void setAvsZipStatus(boolean value) {
        this.avsZipStatus = value;
    }

    /**
     * Gets the value of the avsAddrStatus property.
     * 
     */
    public boolean isAvsAddrStatus() {
        return avsAddrStatus;
    }

    /**
     * Sets the value of the avsAddrStatus property.
     * 
     */
    public void setAvsAddrStatus(boolean value) {
        this.avsAddrStatus = value;
    }

    /**
     * Gets the value of the creditCardInfo property.
     * 
     * @return
     *     possible object is
     *     {@link StoreCreditCardInfoResponse }
     *     
     */
    public StoreCreditCardInfoResponse getCreditCardInfo() {
        return creditCardInfo;
    }

    /**
     * Sets the value of the creditCardInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link StoreCreditCardInfoResponse }
     *     
     */
    public void setCreditCardInfo(StoreCreditCardInfoResponse value) {
        this.creditCardInfo = value;
    }

}
