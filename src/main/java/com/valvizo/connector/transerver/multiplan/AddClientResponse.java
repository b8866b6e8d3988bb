package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for the AddClientResponse element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "addClientResult"
})
@XmlRootElement(name = "AddClientResponse")
public class AddClientResponse {

    // This result is a StatusResponse rather than the Response used by the balance, cancel and
    // session calls, so the two result shapes are not interchangeable.
    @XmlElement(name = "AddClientResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected StatusResponse addClientResult;

    /**
     * Gets the value of the addClientResult property.
     *
     * @return 
     *     possible object is
     *     {@link StatusResponse }
     *     
     */
    public StatusResponse getAddClientResult() {
        return addClientResult;
    }

    /**
     * Sets the value of the addClientResult property.
     *
     * @param value
     *     allowed object is
     *     {@link StatusResponse }
     *     
     */
    public void setAddClientResult(StatusResponse value) {
        this.addClientResult = value;
    }

}
