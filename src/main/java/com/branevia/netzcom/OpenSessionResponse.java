package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Response wrapper for the OpenSession operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"openSessionResult"})
@XmlRootElement(name = "OpenSessionResponse")
public class OpenSessionResponse {

    // The element name must equal the WebResult name declared for openSession in IService so that
    // the result binds to this field.
    @XmlElement(name = "OpenSessionResult", required = false)
    protected Response openSessionResult;

    /**
     * Gets the value of the openSessionResult property.
     *
     * @return possible object is
     *     {@link Response }
     *
     */
    public Response getOpenSessionResult() {
        // This returns null when the response held no OpenSessionResult element. Callers should
        // check before reading any status from it.
        return openSessionResult;
    }

    /**
     * Sets the value of the openSessionResult property.
     *
     * @param value
     *     allowed object is
     *     {@link Response }
     *
     */
    public void setOpenSessionResult(Response value) {
        this.openSessionResult = value;
    }

}
