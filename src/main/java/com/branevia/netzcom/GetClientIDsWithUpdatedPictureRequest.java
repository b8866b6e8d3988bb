/*
 * Builds the GetClientIDsWithUpdatedPicture call from a Request, a time filter and an optional
 * vendor ID. They are written in the order request, LastUpdatedFilter, VendorID, whatever the
 * field order in the class.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "request",
    "lastUpdatedFilter",
    "vendorID"
})
@XmlRootElement(name = "GetClientIDsWithUpdatedPicture")
public class GetClientIDsWithUpdatedPictureRequest {

    @XmlElement(name = "request", required = false)
    protected Request request;
    // Declared as xs:dateTime, so a calendar with only some fields set would not match that type.
    // Like the others, the element is optional by JAXB default.
    @XmlElement(name = "LastUpdatedFilter")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdatedFilter;
    @XmlElement(name = "VendorID", required = false)
    protected String vendorID;

    public XMLGregorianCalendar getLastUpdatedFilter() {
        return lastUpdatedFilter;
    }

    public void setLastUpdatedFilter(XMLGregorianCalendar value) {
        this.lastUpdatedFilter = value;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String value) {
        this.vendorID = value;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request value) {
        this.request = value;
    }

}
