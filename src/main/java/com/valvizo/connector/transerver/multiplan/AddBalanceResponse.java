package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for the AddBalanceResponse element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "addBalanceResult"
})
@XmlRootElement(name = "AddBalanceResponse")
public class AddBalanceResponse {

    // May be null when the service omits the result element, so callers must check before reading
    // status.
    @XmlElement(name = "AddBalanceResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Response addBalanceResult;

    /**
     * Gets the value of the addBalanceResult property.
     *
     * @return 
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getAddBalanceResult() {
        return addBalanceResult;
    }

    /**
     * Sets the value of the addBalanceResult property.
     *
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setAddBalanceResult(Response value) {
        this.addBalanceResult = value;
    }

}
