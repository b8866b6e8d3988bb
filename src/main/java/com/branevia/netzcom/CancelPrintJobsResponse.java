package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root CancelPrintJobsResponse. The CancelPrintJobsResult child may be absent, which
 * leaves the getter returning null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "cancelPrintJobsResult"
})
@XmlRootElement(name = "CancelPrintJobsResponse")
public class CancelPrintJobsResponse {

    @XmlElement(name = "CancelPrintJobsResult", required = false)
    protected Response cancelPrintJobsResult;

    /**
     * Gets the value of the cancelPrintJobsResult property.
     *
     * @return possible object is {@link Response }
     *
     */
    public Response getCancelPrintJobsResult() {
        return cancelPrintJobsResult;
    }

    /**
     * Sets the value of the cancelPrintJobsResult property.
     *
     * @param value allowed object is {@link Response }
     *
     */
    public void setCancelPrintJobsResult(Response value) {
        this.cancelPrintJobsResult = value;
    }

}
