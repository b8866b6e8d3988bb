/*
 * Root JAXB binding for the UserSetInfoResponse reply. Its single UserSetInfoResult child has the
 * same ErrorCode, ErrorMessage and Successful layout as StatusResponse, so callers read the
 * outcome through that object.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "userSetInfoResult"
})
/*
<UserSetInfoResponse>
<UserSetInfoResult>
 <ErrorCode>int</ErrorCode>
 <ErrorMessage>string</ErrorMessage>
 <Successful>boolean</Successful>
</UserSetInfoResult>
</UserSetInfoResponse>
 */
@XmlRootElement(name = "UserSetInfoResponse")
public class UserSetInfoResponse {
    // Optional: if the reply has no UserSetInfoResult element, this stays null, so callers must
    // check it before reading the status fields.
    @XmlElement(name = "UserSetInfoResult", required = false)
    protected StatusResponse userSetInfoResult;

    /**
     * Gets the value of the userSetInfoResult property.
     * 
     * @return
     *     possible object is
     *     {@link StatusResponse }
     *     
     */
    public StatusResponse getUserSetInfoResult() {
        return userSetInfoResult;
    }


    public void setUserSetInfoResult(StatusResponse value) {
        this.userSetInfoResult = value;
    }

}
