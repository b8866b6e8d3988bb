package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root AddBalanceResponse. Its single AddBalanceResult child is optional, so callers
 * must handle a null result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "addBalanceResult"
})
@XmlRootElement(name = "AddBalanceResponse")
public class AddBalanceResponse {

    @XmlElement(name = "AddBalanceResult", required = false)
    protected Response addBalanceResult;

    /**
     * Gets the value of the addBalanceResult property.
     *
     * @return possible object is {@link Response }
     *
     */
    public Response getAddBalanceResult() {
        return addBalanceResult;
    }

    /**
     * Sets the value of the addBalanceResult property.
     *
     * @param value allowed object is {@link Response }
     *
     */
    public void setAddBalanceResult(Response value) {
        this.addBalanceResult = value;
    }

}
