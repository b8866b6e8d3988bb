package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * No type name is given, so the type is anonymous and only used through the root element below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request"
})
/*
<TransferBalance>
 <request>
        <AccountAmount>float</AccountAmount>
        <AccountCode>string</AccountCode>
        <Currency>string</Currency>
        <ItemsPrice>float</ItemsPrice>
        <OperationCode>string</OperationCode>
        <Taxes>
        <Tax>int</Tax>
      </Taxes>
 </request>
</TransferBalance>
 */
@XmlRootElement (name = "TransferBalance")
public class TransferBalanceRequest {
    // The element name is lowercase "request" and must match exactly, since names are case
    // sensitive.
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
        // Returns null if the request element was never set or was absent.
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
