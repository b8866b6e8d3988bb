package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for the CancelPrintJobsResponse element.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "cancelPrintJobsResult"
})
@XmlRootElement(name = "CancelPrintJobsResponse")
public class CancelPrintJobsResponse {

    // Null when the service returns no result element.
    @XmlElement(name = "CancelPrintJobsResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Response cancelPrintJobsResult;

    /**
     * Gets the value of the cancelPrintJobsResult property.
     *
     * @return 
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getCancelPrintJobsResult() {
        return cancelPrintJobsResult;
    }

    /**
     * Sets the value of the cancelPrintJobsResult property.
     *
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setCancelPrintJobsResult(Response value) {
        this.cancelPrintJobsResult = value;
    }

}
