package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the OpenSession reply; OpenSessionResult is optional and may be null after
 * unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "openSessionResult" })
@XmlRootElement(name = "OpenSessionResponse")
public class OpenSessionResponse {

    @XmlElement(name = "OpenSessionResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Response openSessionResult;

    /**
     * Gets the value of the openSessionResult property.
     * 
     * @return
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getOpenSessionResult() {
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
