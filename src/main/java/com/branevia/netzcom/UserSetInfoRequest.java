package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element UserSetInfo carries one lowercase "request" child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
/*
<UserSetInfo>
<request>
   <CardCode>string</CardCode>
   <CardholderInfo>
      <Key>int</Key>
      <Value>string</Value>
   </CardholderInfo>
</request>
</UserSetInfo>
 */
@XmlRootElement(name = "UserSetInfo")
public class UserSetInfoRequest {

    // Same shared Request type as the transfer call; only the fields present in the XML are
    // filled.
    @XmlElement(name = "request", required = false)
    protected Request request;

    /**
     * Gets the value of the request property.
     * 
     * @return
     *     possible object is
     *     {@link Request }
     *     
     */
    public Request getRequest() {
        return request;
    }

    /**
     * Sets the value of the request property.
     * 
     * @param value
     *     allowed object is
     *     {@link Request }
     *     
     */
    public void setRequest(Request value) {
        this.request = value;
    }

}
