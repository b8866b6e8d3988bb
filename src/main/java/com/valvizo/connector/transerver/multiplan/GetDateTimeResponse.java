package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for the GetDateTimeResponse root element.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="GetDateTimeResult" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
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
    "getDateTimeResult"
})
@XmlRootElement(name = "GetDateTimeResponse")
public class GetDateTimeResponse {

    // The server time is bound as an XMLGregorianCalendar. It is null if GetDateTimeResult is
    // absent, because minOccurs is 0.
    @XmlElement(name = "GetDateTimeResult", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected XMLGregorianCalendar getDateTimeResult;

    /**
     * Gets the value of the getDateTimeResult property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getGetDateTimeResult() {
        // This is the stored reference. Any timezone comes from the dateTime text as received.
        return getDateTimeResult;
    }

    /**
     * Sets the value of the getDateTimeResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setGetDateTimeResult(XMLGregorianCalendar value) {
        this.getDateTimeResult = value;
    }

}
