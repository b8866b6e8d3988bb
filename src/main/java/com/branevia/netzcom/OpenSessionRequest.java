package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Request wrapper for the OpenSession operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"request"})
@XmlRootElement(name = "OpenSession")
public class OpenSessionRequest {

    // This field is the only element in the OpenSession wrapper. When it is null it is left out of
    // the message entirely.
    @XmlElement(name = "request", required = false)
    protected Request request;

    /**
     * Gets the value of the request property.
     *
     * @return possible object is
     *     {@link Request }
     *
     */
    public Request getRequest() {
        // This returns null when the OpenSession message carried no request element.
        return request;
    }

    /**
     * Sets the value of the request property.
     *
     * @param value
     *     allowed object is
     *     {@link Request }
     *
     */
    public void setRequest(Request value) {
        this.request = value;
    }

}
