package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the GetClientIDsWithUpdatedPictureResponse root element.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetClientIDsWithUpdatedPictureResult" type="{http://www.zalberia.com/namespaces/netZcom}ClientIDListOrError_1" minOccurs="0"/>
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
    "getClientIDsWithUpdatedPictureResult"
})
@XmlRootElement(name = "GetClientIDsWithUpdatedPictureResponse")
public class GetClientIDsWithUpdatedPictureResponse {

    // The result type ClientIDListOrError maps the schema type ClientIDListOrError_1. It is null
    // when the response carries no result element.
    @XmlElement(name = "GetClientIDsWithUpdatedPictureResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected ClientIDListOrError getClientIDsWithUpdatedPictureResult;

    /**
     * Gets the value of the getClientIDsWithUpdatedPictureResult property.
     * 
     * @return
     *     possible object is
     *     {@link ClientIDListOrError }
     *     
     */
    public ClientIDListOrError getGetClientIDsWithUpdatedPictureResult() {
        // Callers must handle a null result before looking inside it.
        return getClientIDsWithUpdatedPictureResult;
    }

    /**
     * Sets the value of the getClientIDsWithUpdatedPictureResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClientIDListOrError }
     *     
     */
    public void setGetClientIDsWithUpdatedPictureResult(ClientIDListOrError value) {
        this.getClientIDsWithUpdatedPictureResult = value;
    }

}
