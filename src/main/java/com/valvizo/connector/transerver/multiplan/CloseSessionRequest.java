package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for the CloseSession element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
@XmlRootElement(name = "CloseSession")
public class CloseSessionRequest {

    // Lowercase element name; a mismatch leaves the field null without error.
    @XmlElement(name = "request", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Request request;

    /**
     * Gets the value of the request property.
     *
     * @return 
     *     possible object is
     *     {@link Request }
     *     
     */
    public Request getRequest() {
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
