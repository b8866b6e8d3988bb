package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Request wrapper for the GetnetZcomVersion operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
@XmlRootElement(name = "GetnetZcomVersion")
public class GetnetZcomVersionRequest {

    /**
     * With required = false and no nillable flag, a null request is simply omitted from the
     * marshalled wrapper rather than written as an empty or nil element, so the service receives
     * no request child at all.
     */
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
        // This may return null when the incoming message had no request element, so callers must
        // check before dereferencing it.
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
