package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root AddClient. Its propOrder sets the element order on the wire: request first,
 * then OperatorLogin, OperatorPassword, ClientInformationToSet and VendorID. This order differs
 * from the order of the accessor methods below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request",
    "operatorLogin",
    "operatorPassword",
    "clientInformationToSet",
    "vendorID"
})
@XmlRootElement(name = "AddClient")
public class AddClientRequest {

    // Every child element is optional, so any of these fields can be null after unmarshalling.
    // Only request uses a lower-case element name.
    @XmlElement(name = "request", required = false)
    protected Request request;
    @XmlElement(name = "OperatorLogin", required = false)
    protected String operatorLogin;
    // The password is carried as a plain string field, and toString is not overridden.
    @XmlElement(name = "OperatorPassword", required = false)
    protected String operatorPassword;
    // This holds the client data to be written by this call.
    @XmlElement(name = "ClientInformationToSet", required = false)
    protected ClientInformation clientInformationToSet;
    // VendorID is typed as a string here, even though ID values elsewhere in the package are
    // Integer.
    @XmlElement(name = "VendorID", required = false)
    protected String vendorID;

    /**
     * Gets the value of the operatorLogin property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOperatorLogin() {
        return operatorLogin;
    }

    /**
     * Sets the value of the operatorLogin property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setOperatorLogin(String value) {
        this.operatorLogin = value;
    }

    /**
     * Gets the value of the operatorPassword property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOperatorPassword() {
        return operatorPassword;
    }

    /**
     * Sets the value of the operatorPassword property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setOperatorPassword(String value) {
        this.operatorPassword = value;
    }

    /**
     * Gets the value of the clientInformationToSet property.
     *
     * @return possible object is {@link ClientInformation }
     *
     */
    public ClientInformation getClientInformationToSet() {
        return clientInformationToSet;
    }

    /**
     * Sets the value of the clientInformationToSet property.
     *
     * @param value allowed object is {@link ClientInformation }
     *
     */
    public void setClientInformationToSet(ClientInformation value) {
        this.clientInformationToSet = value;
    }

    /**
     * Gets the value of the vendorID property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVendorID() {
        return vendorID;
    }

    /**
     * Sets the value of the vendorID property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVendorID(String value) {
        this.vendorID = value;
    }

    /**
     * Gets the value of the request property.
     *
     * @return possible object is {@link Request }
     *
     */
    public Request getRequest() {
        return request;
    }

    /**
     * Sets the value of the request property.
     *
     * @param value allowed object is {@link Request }
     *
     */
    public void setRequest(Request value) {
        this.request = value;
    }

}
