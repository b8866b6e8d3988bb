package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the root CancelPrintJobs, carrying only the shared Request. Which jobs are cancelled
 * depends entirely on the contents of that Request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
@XmlRootElement(name = "CancelPrintJobs")
public class CancelPrintJobsRequest {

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
