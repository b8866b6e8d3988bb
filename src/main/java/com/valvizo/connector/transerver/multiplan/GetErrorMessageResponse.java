package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the GetErrorMessageResponse root element.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetErrorMessageResult" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getErrorMessageResult"
})
@XmlRootElement(name = "GetErrorMessageResponse")
public class GetErrorMessageResponse {

    // This holds the message text for the requested error code. It is null if the result element
    // is absent.
    @XmlElement(name = "GetErrorMessageResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String getErrorMessageResult;

    /**
     * Gets the value of the getErrorMessageResult property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGetErrorMessageResult() {
        // Callers should allow for a null message.
        return getErrorMessageResult;
    }

    /**
     * Sets the value of the getErrorMessageResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGetErrorMessageResult(String value) {
        this.getErrorMessageResult = value;
    }

}
