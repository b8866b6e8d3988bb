package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for the CloseSessionResponse element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "closeSessionResult"
})
@XmlRootElement(name = "CloseSessionResponse")
public class CloseSessionResponse {

    // Null if the service omits the result element.
    @XmlElement(name = "CloseSessionResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Response closeSessionResult;

    /**
     * Gets the value of the closeSessionResult property.
     *
     * @return 
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getCloseSessionResult() {
        return closeSessionResult;
    }

    /**
     * Sets the value of the closeSessionResult property.
     *
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setCloseSessionResult(Response value) {
        this.closeSessionResult = value;
    }

}
