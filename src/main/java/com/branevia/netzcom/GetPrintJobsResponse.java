/*
 * Carries the Response for a GetPrintJobs call under the GetPrintJobsResponse root element, in a
 * single GetPrintJobsResult child.
 */
package com.branevia.netzcom;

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
    
    // Uses the same Response type as the balance, deduct and picture replies, so only this wrapper
    // shows which call the reply answers.
    @XmlElement(name = "GetPrintJobsResult", required = false)
    protected Response getPrintJobsResult;

    public Response getGetPrintJobsResult() {
        return getPrintJobsResult;
    }

    public void setGetPrintJobsResult(Response value) {
        this.getPrintJobsResult = value;
    }

}
