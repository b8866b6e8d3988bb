package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for the AddClient element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "operatorLogin",
    "operatorPassword",
    "clientInformationToSet",
    "vendorID"
})
@XmlRootElement(name = "AddClient")
public class AddClientRequest {

    // Credentials travel in the request body alongside the client data; the element order in
    // propOrder fixes where they appear in the XML.
    @XmlElement(name = "OperatorLogin", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String operatorLogin;
    @XmlElement(name = "OperatorPassword", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String operatorPassword;
    // Null here sends no client block at all, because optional elements with null values are
    // omitted on output.
    @XmlElement(name = "ClientInformationToSet", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected ClientInformation clientInformationToSet;
    // The vendor ID is kept as a string here, unlike the Integer IDs in Account.
    @XmlElement(name = "VendorID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String vendorID;

    /**
     * Gets the value of the operatorLogin property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperatorLogin() {
        return operatorLogin;
    }

    /**
     * Sets the value of the operatorLogin property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOperatorLogin(String value) {
        this.operatorLogin = value;
    }

    /**
     * Gets the value of the operatorPassword property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperatorPassword() {
        return operatorPassword;
    }

    /**
     * Sets the value of the operatorPassword property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOperatorPassword(String value) {
        this.operatorPassword = value;
    }

    /**
     * Gets the value of the clientInformationToSet property.
     *
     * @return 
     *     possible object is
     *     {@link ClientInformation }
     *     
     */
    public ClientInformation getClientInformationToSet() {
        return clientInformationToSet;
    }

    /**
     * Sets the value of the clientInformationToSet property.
     *
     * @param value
     *     allowed object is
     *     {@link ClientInformation }
     *     
     */
    public void setClientInformationToSet(ClientInformation value) {
        this.clientInformationToSet = value;
    }

    /**
     * Gets the value of the vendorID property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendorID() {
        return vendorID;
    }

    /**
     * Sets the value of the vendorID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendorID(String value) {
        this.vendorID = value;
    }

}
