/*
 * Binds the SetClientInfoResponse XML element, whose one optional SetClientInfoResult child maps
 * by field to a StatusResponse.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "setClientInfoResult"
})
@XmlRootElement(name = "SetClientInfoResponse")
public class SetClientInfoResponse {

    // This field stays null when the incoming XML has no SetClientInfoResult element.
    @XmlElement(name = "SetClientInfoResult",required = false)
    protected StatusResponse setClientInfoResult;

    public StatusResponse getSetClientInfoResult() {
        return setClientInfoResult;
    }

    public void setSetClientInfoResult(StatusResponse value) {
        this.setClientInfoResult = value;
    }

}
