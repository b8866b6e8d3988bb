package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root element AddBalance, and its only child is the shared Request type. The element
 * name "request" is lower case, unlike the capitalised names used elsewhere.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
@XmlRootElement(name = "AddBalance")
public class AddBalanceRequest {

    @XmlElement(name = "request", required = false)
    protected Request request;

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
