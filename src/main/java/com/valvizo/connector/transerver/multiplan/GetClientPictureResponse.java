package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the GetClientPictureResponse root element.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetClientPictureResult" type="{http://www.zalberia.com/namespaces/netZcom}Response_old" minOccurs="0"/>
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
    "getClientPictureResult"
})
@XmlRootElement(name = "GetClientPictureResponse")
public class GetClientPictureResponse {

    // This holds the GetClientPictureResult child. It is absent, and so null, when minOccurs 0
    // applies.
    @XmlElement(name = "GetClientPictureResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Response getClientPictureResult;

    /**
     * Gets the value of the getClientPictureResult property.
     * 
     * @return
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getGetClientPictureResult() {
        // Callers should check for null before reading the picture response.
        return getClientPictureResult;
    }

    /**
     * Sets the value of the getClientPictureResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setGetClientPictureResult(Response value) {
        this.getClientPictureResult = value;
    }

}
