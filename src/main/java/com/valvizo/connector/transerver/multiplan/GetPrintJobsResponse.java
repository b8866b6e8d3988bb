/*
 * JAXB binding for the GetPrintJobsResponse root element. On unmarshalling, its one
 * GetPrintJobsResult child is bound into a Response object, which callers then read through the
 * getter.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getPrintJobsResult"
})
@XmlRootElement(name = "GetPrintJobsResponse")
public class GetPrintJobsResponse {

    // The XML name begins with a capital G but the Java field does not. This explicit name is what
    // ties the element to the field, while propOrder uses the field name.
    @XmlElement(name = "GetPrintJobsResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Response getPrintJobsResult;


    public Response getGetPrintJobsResult() {
        return getPrintJobsResult;
    }


    public void setGetPrintJobsResult(Response value) {
        this.getPrintJobsResult = value;
    }

}
