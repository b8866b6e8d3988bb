/*
 * Binds the SetClientInfo XML element to a JAXB bean. The bean carries an operator login and
 * password, the ID of the client to update, the client information to set, a vendor ID and a
 * nested Request. Access is by field, so JAXB reads and writes the fields directly and the
 * accessors serve only Java callers. On output the elements appear in propOrder order.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names Java fields, not element names, and must list every bound field; a field added
 * without an entry here makes JAXB reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request",
    "operatorLogin",
    "operatorPassword",
    "clientIDToUpdate",
    "clientInformationToSet",
    "vendorID"
})
@XmlRootElement(name = "SetClientInfo")
public class SetClientInfoRequest {

    // Unlike the other elements, this one's XML name is lowercase "request", and incoming XML must
    // use that exact spelling.
    @XmlElement(name = "request",required = false)
    protected Request request;
    @XmlElement(name = "OperatorLogin",required = false)
    protected String operatorLogin;
    @XmlElement(name = "OperatorPassword",required = false)
    protected String operatorPassword;
    @XmlElement(name = "ClientIDToUpdate",required = false)
    protected String clientIDToUpdate;
    // This is the same ClientInformation type that Request and Response carry.
    @XmlElement(name = "ClientInformationToSet",required = false)
    protected ClientInformation clientInformationToSet;
    @XmlElement(name = "VendorID",required = false)
    protected String vendorID;

    public String getOperatorLogin() {
        return operatorLogin;
    }

    public void setOperatorLogin(String value) {
        this.operatorLogin = value;
    }

    public String getOperatorPassword() {
        return operatorPassword;
    }

    public void setOperatorPassword(String value) {
        this.operatorPassword = value;
    }

    public String getClientIDToUpdate() {
        return clientIDToUpdate;
    }

    public void setClientIDToUpdate(String value) {
        this.clientIDToUpdate = value;
    }

    public ClientInformation getClientInformationToSet() {
        return clientInformationToSet;
    }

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

    // Returns the nested Request as last set or as unmarshalled, or null when the element was
    // absent.
    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

}
