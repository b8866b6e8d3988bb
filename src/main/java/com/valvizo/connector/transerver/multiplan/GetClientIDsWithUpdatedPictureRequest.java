package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for the GetClientIDsWithUpdatedPicture root element.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="LastUpdatedFilter" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="VendorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
    "lastUpdatedFilter",
    "vendorID"
})
@XmlRootElement(name = "GetClientIDsWithUpdatedPicture")
public class GetClientIDsWithUpdatedPictureRequest {

    // LastUpdatedFilter is required by the schema but has no required flag here, so a null value
    // is simply left out when marshalling. It is bound as an xs:dateTime.
    @XmlElement(name = "LastUpdatedFilter", namespace = "http://www.zalberia.com/namespaces/netZcom")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdatedFilter;
    // VendorID is optional. A null value omits the element.
    @XmlElement(name = "VendorID", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected String vendorID;

    /**
     * Gets the value of the lastUpdatedFilter property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getLastUpdatedFilter() {
        // The returned calendar object is the stored reference, not a copy.
        return lastUpdatedFilter;
    }

    /**
     * Sets the value of the lastUpdatedFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setLastUpdatedFilter(XMLGregorianCalendar value) {
        // Any timezone set on the calendar is written as part of the dateTime text.
        this.lastUpdatedFilter = value;
    }

    /**
     * Gets the value of the vendorID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendorID() {
        return vendorID;
    }

    /**
     * Sets the value of the vendorID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendorID(String value) {
        this.vendorID = value;
    }

}
