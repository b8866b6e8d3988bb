package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the OpenSession operation request; the single child is optional, so request may
 * be null after unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "request" })
@XmlRootElement(name = "OpenSession")
public class OpenSessionRequest {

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
