package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the DeductBalanceResponse root element.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DeductBalanceResult" type="{http://www.zalberia.com/namespaces/netZcom}Response_old" minOccurs="0"/>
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
    "deductBalanceResult"
})
@XmlRootElement(name = "DeductBalanceResponse")
public class DeductBalanceResponse {

    // This holds the DeductBalanceResult child of the response root. It stays null if the service
    // omits it, since minOccurs is 0.
    @XmlElement(name = "DeductBalanceResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Response deductBalanceResult;

    /**
     * Gets the value of the deductBalanceResult property.
     * 
     * @return
     *     possible object is
     *     {@link Response }
     *     
     */
    public Response getDeductBalanceResult() {
        return deductBalanceResult;
    }

    /**
     * Sets the value of the deductBalanceResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Response }
     *     
     */
    public void setDeductBalanceResult(Response value) {
        // Setting null leaves the DeductBalanceResult element out of the marshalled response.
        this.deductBalanceResult = value;
    }

}
