/*
 * Wraps one Request as the body of a DeductBalance XML element so that JAXB can marshal and
 * unmarshal the call payload.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
@XmlRootElement(name = "DeductBalance")
public class DeductBalanceRequest {

    // The element is optional, and when the field is null JAXB writes no request element at all
    // rather than an empty one.
    @XmlElement(name = "request", required = false)
    protected Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

}
