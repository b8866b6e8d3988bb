/*
 * Returns the error text for a GetErrorMessage call as one GetErrorMessageResult string under the
 * GetErrorMessageResponse root.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getErrorMessageResult"
})
@XmlRootElement(name = "GetErrorMessageResponse")
public class GetErrorMessageResponse {

    // Null when the element is absent, whereas an empty element unmarshals to an empty string.
    @XmlElement(name = "GetErrorMessageResult", required = false)
    protected String getErrorMessageResult;

    public String getGetErrorMessageResult() {
        return getErrorMessageResult;
    }

    public void setGetErrorMessageResult(String value) {
        this.getErrorMessageResult = value;
    }

}
