/*
 * JAXB binding for the GetnetZcomVersionResponse root element. It holds the text content of its
 * GetnetZcomVersionResult child as a plain String.
 */
package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getnetZcomVersionResult"
})
@XmlRootElement(name = "GetnetZcomVersionResponse")
public class GetnetZcomVersionResponse {

    // If the result element is absent from the response, this field stays null, and the getter
    // passes that null straight to callers.
    @XmlElement(name = "GetnetZcomVersionResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String getnetZcomVersionResult;


    public String getGetnetZcomVersionResult() {
        return getnetZcomVersionResult;
    }


    public void setGetnetZcomVersionResult(String value) {
        this.getnetZcomVersionResult = value;
    }

}
