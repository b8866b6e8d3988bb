/*
 * Holds the reply to a ReleasePrintJobs call: JAXB unmarshals the ReleasePrintJobsResult element
 * into a Response field, which the accessors expose unchanged.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "releasePrintJobsResult"
})
@XmlRootElement(name = "ReleasePrintJobsResponse")
public class ReleasePrintJobsResponse {

    // Null after unmarshalling when the reply lacks this element, so check it before reading the
    // Response inside.
    @XmlElement(name = "ReleasePrintJobsResult", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Response releasePrintJobsResult;

    public Response getReleasePrintJobsResult() {
        return releasePrintJobsResult;
    }

    public void setReleasePrintJobsResult(Response value) {
        this.releasePrintJobsResult = value;
    }

}
