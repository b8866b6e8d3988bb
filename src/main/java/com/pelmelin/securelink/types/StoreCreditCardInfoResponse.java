package com.pelmelin.securelink.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for StoreCreditCardInfoResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StoreCreditCardInfoResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="creditCardType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="maskedAccountNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StoreCreditCardInfoResponse", propOrder = { "creditCardType", "maskedAccountNumber" })
public class StoreCreditCardInfoResponse {

    // Both fields are required by the schema; null values still marshal, but they leave out the
    // element and fail validation.
    @XmlElement(required = true)
    protected String creditCardType;
    @XmlElement(required = true)
    protected String maskedAccountNumber;

    /**
     * Gets the value of the creditCardType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCreditCardType() {
        return creditCardType;
    }

    /**
     * Sets the value of the creditCardType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCreditCardType(String value) {
        this.creditCardType = value;
    }

    /**
     * Gets the value of the maskedAccountNumber property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMaskedAccountNumber() {
        // The masked form is whatever the service sent; nothing in this class checks or applies
        // masking.
        return maskedAccountNumber;
    }

    /**
     * Sets the value of the maskedAccountNumber property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMaskedAccountNumber(String value) {
        // Stored without checking, so a caller could place any string here, masked or not.
        this.maskedAccountNumber = value;
    }

}
