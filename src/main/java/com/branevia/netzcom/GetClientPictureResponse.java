/*
 * Carries the Response for a GetClientPicture call under the GetClientPictureResponse root
 * element, in a single GetClientPictureResult child.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getClientPictureResult"
})
@XmlRootElement(name = "GetClientPictureResponse")
public class GetClientPictureResponse {

    // Left null when the reply has no GetClientPictureResult element, so check it before use.
    @XmlElement(name = "GetClientPictureResult", required = false)
    protected Response getClientPictureResult;

    public Response getGetClientPictureResult() {
        return getClientPictureResult;
    }

    public void setGetClientPictureResult(Response value) {
        this.getClientPictureResult = value;
    }

}
