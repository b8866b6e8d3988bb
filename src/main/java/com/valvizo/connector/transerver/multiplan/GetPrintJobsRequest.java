/*
 * JAXB binding for the GetPrintJobs root element. It wraps a single Request value, and the getter
 * and setter only read or replace that one field.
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
@XmlRootElement(name = "GetPrintJobs")
public class GetPrintJobsRequest {

    // JAXB reads this field directly because access is by field. A null value is not nillable
    // here, so it leaves the request element out of the marshalled XML.
    @XmlElement(name = "request", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Request request;


    public Request getRequest() {
        return request;
    }


    public void setRequest(Request value) {
        this.request = value;
    }

}
