package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for ClientAuthentication complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientAuthentication", propOrder = {
    "authType",
    "cardNumber",
    "clientID",
    "departmentCode",
    "networkID"
})
public class ClientAuthentication {

    // Unlike the other fields, this element has no namespace attribute, so it binds in the default
    // namespace; adding one changes which XML element is matched.
    @XmlElement(name = "AuthType")
    @XmlSchemaType(name = "string")
    protected AuthType authType;
    // Which identifier fields must be filled depends on authType, for example a card number plus
    // department code for CARD_NUMBER_WITH_DEPARTMENT_CODE; nothing in this class enforces that.
    @XmlElement(name = "CardNumber", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String cardNumber;
    @XmlElement(name = "ClientID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String clientID;
    @XmlElement(name = "DepartmentCode", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String departmentCode;
    @XmlElement(name = "NetworkID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String networkID;

    /**
     * Gets the value of the authType property.
     *
     * @return 
     *     possible object is
     *     {@link AuthType }
     *     
     */
    public AuthType getAuthType() {
        return authType;
    }

    /**
     * Sets the value of the authType property.
     *
     * @param value
     *     allowed object is
     *     {@link AuthType }
     *     
     */
    public void setAuthType(AuthType value) {
        this.authType = value;
    }

    /**
     * Gets the value of the cardNumber property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Sets the value of the cardNumber property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardNumber(String value) {
        this.cardNumber = value;
    }

    /**
     * Gets the value of the clientID property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * Sets the value of the clientID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClientID(String value) {
        this.clientID = value;
    }

    /**
     * Gets the value of the departmentCode property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDepartmentCode() {
        return departmentCode;
    }

    /**
     * Sets the value of the departmentCode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDepartmentCode(String value) {
        this.departmentCode = value;
    }

    /**
     * Gets the value of the networkID property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNetworkID() {
        return networkID;
    }

    /**
     * Sets the value of the networkID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNetworkID(String value) {
        this.networkID = value;
    }

}
