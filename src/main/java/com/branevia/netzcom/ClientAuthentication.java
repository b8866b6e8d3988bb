package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * AuthType selects which of the other fields identifies the client. The remaining string fields
 * are all optional, so any of them may be null.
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

    // AuthType has no required flag, so it may still be absent and leave the field null. When
    // present it is sent as text, so any value that matches no constant fails to map.
    @XmlElement(name = "AuthType")
    @XmlSchemaType(name = "string")
    protected AuthType authType;
    // This is used with the CardNumber types. With CardNumberWithDepartmentCode, departmentCode is
    // also expected.
    @XmlElement(name = "CardNumber", required = false)
    protected String cardNumber;
    @XmlElement(name = "ClientID", required = false)
    protected String clientID;
    @XmlElement(name = "DepartmentCode", required = false)
    protected String departmentCode;
    // This is used with the NetworkID types. With NetworkIDWithDepartmentCode, departmentCode is
    // also expected.
    @XmlElement(name = "NetworkID", required = false)
    protected String networkID;

    /**
     * Gets the value of the authType property.
     *
     * @return possible object is {@link AuthType }
     *
     */
    public AuthType getAuthType() {
        return authType;
    }

    /**
     * Sets the value of the authType property.
     *
     * @param value allowed object is {@link AuthType }
     *
     */
    public void setAuthType(AuthType value) {
        this.authType = value;
    }

    /**
     * Gets the value of the cardNumber property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Sets the value of the cardNumber property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCardNumber(String value) {
        this.cardNumber = value;
    }

    /**
     * Gets the value of the clientID property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * Sets the value of the clientID property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setClientID(String value) {
        this.clientID = value;
    }

    /**
     * Gets the value of the departmentCode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDepartmentCode() {
        return departmentCode;
    }

    /**
     * Sets the value of the departmentCode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDepartmentCode(String value) {
        this.departmentCode = value;
    }

    /**
     * Gets the value of the networkID property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNetworkID() {
        return networkID;
    }

    /**
     * Sets the value of the networkID property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNetworkID(String value) {
        this.networkID = value;
    }

}
