/*
 * Carries the Response returned for a GetBalance call under the GetBalanceResponse root element.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getBalanceResult"
})
@XmlRootElement(name = "GetBalanceResponse")
public class GetBalanceResponse {

    // The getter is named getGetBalanceResult because the field already starts with get; JAXB
    // field access ignores the accessor names.
    @XmlElement(name = "GetBalanceResult", required = false)
    protected Response getBalanceResult;

    public Response getGetBalanceResult() {
        return getBalanceResult;
    }

    public void setGetBalanceResult(Response value) {
        this.getBalanceResult = value;
    }

}
