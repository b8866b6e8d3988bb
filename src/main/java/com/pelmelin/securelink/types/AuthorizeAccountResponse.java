package com.pelmelin.securelink.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthorizeAccountResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthorizeAccountResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ticketName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nameValuePairs" type="{http://types.secureLink.pelmelin.com}nameValuePair" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="achResponse" type="{http://types.secureLink.pelmelin.com}AchMakePaymentResponse" nillable="true"/>
 *         &lt;element name="creditResponse" type="{http://types.secureLink.pelmelin.com}CreditCardAuthResponse" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizeAccountResponse", propOrder = {
    "ticketName",
    "nameValuePairs",
    "achResponse",
    "creditResponse"
})
public class AuthorizeAccountResponse {

    // ticketName is required, while achResponse and creditResponse are nillable.
    @XmlElement(required = true)
    protected String ticketName;
    // Zero or more pairs; the list is created empty on first access.
    protected List<NameValuePair> nameValuePairs;
    // Nil when the payment was not by ACH.
    @XmlElement(required = true, nillable = true)
    protected AchMakePaymentResponse achResponse;
    // Nil when the payment was not by credit card.
    @XmlElement(required = true, nillable = true)
    protected CreditCardAuthResponse creditResponse;

    /**
     * Gets the value of the ticketName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTicketName() {
        return ticketName;
    }

    /**
     * Sets the value of the ticketName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTicketName(String value) {
        this.ticketName = value;
    }

    /**
     * Gets the value of the nameValuePairs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nameValuePairs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNameValuePairs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NameValuePair }
     * 
     * 
     */
    public List<NameValuePair> getNameValuePairs() {
        // Never returns null; changes to the returned list change this response.
        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<NameValuePair>();
        }
        return this.nameValuePairs;
    }

    /**
     * Gets the value of the achResponse property.
     * 
     * @return
     *     possible object is
     *     {@link AchMakePaymentResponse }
     *     
     */
    public AchMakePaymentResponse getAchResponse() {
        return achResponse;
    }

    /**
     * Sets the value of the achResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link AchMakePaymentResponse }
     *     
     */
    public void setAchResponse(AchMakePaymentResponse value) {
        this.achResponse = value;
    }

    /**
     * Gets the value of the creditResponse property.
     * 
     * @return
     *     possible object is
     *     {@link CreditCardAuthResponse }
     *     
     */
    public CreditCardAuthResponse getCreditResponse() {
        return creditResponse;
    }

    /**
     * Sets the value of the creditResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link CreditCardAuthResponse }
     *     
     */
    public void setCreditResponse(CreditCardAuthResponse value) {
        this.creditResponse = value;
    }

}
