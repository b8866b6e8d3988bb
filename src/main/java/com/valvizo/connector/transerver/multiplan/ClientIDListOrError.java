package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for ClientIDListOrError complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientIDListOrError", propOrder = {
    "clientIDs",
    "error"
})
public class ClientIDListOrError {

    // Holds either IDs or an error text; both are optional, and nothing here stops both or neither
    // from being set.
    @XmlElement(name = "ClientIDs", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected ClientIDs clientIDs;
    @XmlElement(name = "Error", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String error;

    /**
     * Gets the value of the clientIDs property.
     *
     * @return 
     *     possible object is
     *     {@link ClientIDs }
     *     
     */
    public ClientIDs getClientIDs() {
        return clientIDs;
    }

    /**
     * Sets the value of the clientIDs property.
     *
     * @param value
     *     allowed object is
     *     {@link ClientIDs }
     *     
     */
    public void setClientIDs(ClientIDs value) {
        this.clientIDs = value;
    }

    /**
     * Gets the value of the error property.
     *
     * @return 
     *     possible object is
     *     {@link String }
     *     
     */
    public String getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setError(String value) {
        this.error = value;
    }

}
