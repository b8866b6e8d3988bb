/*
 * Carries the result of GetClientIDsWithUpdatedPicture as a ClientIDListOrError under the
 * GetClientIDsWithUpdatedPictureResponse root element; unlike the balance and picture calls, this
 * result is not a Response.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getClientIDsWithUpdatedPictureResult"
})
@XmlRootElement(name = "GetClientIDsWithUpdatedPictureResponse")
public class GetClientIDsWithUpdatedPictureResponse {

    // When the result element is absent the field stays null, so callers must check it before
    // reading.
    @XmlElement(name = "GetClientIDsWithUpdatedPictureResult", required = false)
    protected ClientIDListOrError getClientIDsWithUpdatedPictureResult;

    public ClientIDListOrError getGetClientIDsWithUpdatedPictureResult() {
        return getClientIDsWithUpdatedPictureResult;
    }

    public void setGetClientIDsWithUpdatedPictureResult(ClientIDListOrError value) {
        this.getClientIDsWithUpdatedPictureResult = value;
    }

}
