package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This holds either a ClientIDs list or an Error string. Both are optional, so check error and
 * clientIDs for null before using either.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientIDListOrError", propOrder = {
    "clientIDs",
    "error"
})
public class ClientIDListOrError {

    @XmlElement(name = "ClientIDs", required = false)
    protected ClientIDs clientIDs;
    @XmlElement(name = "Error", required = false)
    protected String error;

    /**
     * Gets the value of the clientIDs property.
     *
     * @return possible object is {@link ClientIDs }
     *
     */
    public ClientIDs getClientIDs() {
        return clientIDs;
    }

    /**
     * Sets the value of the clientIDs property.
     *
     * @param value allowed object is {@link ClientIDs }
     *
     */
    public void setClientIDs(ClientIDs value) {
        this.clientIDs = value;
    }

    /**
     * Gets the value of the error property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setError(String value) {
        this.error = value;
    }

}
