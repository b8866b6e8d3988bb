package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * AddClient returns StatusResponse, unlike AddBalance and CancelPrintJobs, which return Response.
 * Code that handles results for several calls cannot treat these types as the same.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "addClientResult"
})
@XmlRootElement(name = "AddClientResponse")
public class AddClientResponse {

    @XmlElement(name = "AddClientResult", required = false)
    protected StatusResponse addClientResult;

    /**
     * Gets the value of the addClientResult property.
     *
     * @return possible object is {@link StatusResponse }
     *
     */
    public StatusResponse getAddClientResult() {
        return addClientResult;
    }

    /**
     * Sets the value of the addClientResult property.
     *
     * @param value allowed object is {@link StatusResponse }
     *
     */
    public void setAddClientResult(StatusResponse value) {
        this.addClientResult = value;
    }

}
