/*
 * Carries a ReleasePrintJobs call as one nested Request element, bound by field through JAXB, and
 * the accessors only read and assign it.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
@XmlRootElement(name = "ReleasePrintJobs")
public class ReleasePrintJobsRequest {

    // If this is left null, the request element is omitted when marshalling.
    @XmlElement(name = "request", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

}
