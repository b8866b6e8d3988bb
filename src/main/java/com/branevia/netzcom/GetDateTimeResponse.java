/*
 * Returns a date and time for a GetDateTime call as a single GetDateTimeResult element under the
 * GetDateTimeResponse root.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {
    "getDateTimeResult"
})
@XmlRootElement(name = "GetDateTimeResponse")
public class GetDateTimeResponse {

    // No @XmlSchemaType is set here, unlike LastUpdatedFilter, so the written form follows
    // whichever calendar fields are defined.
    @XmlElement(name = "GetDateTimeResult", required = false)
    protected XMLGregorianCalendar getDateTimeResult;

    public XMLGregorianCalendar getGetDateTimeResult() {
        return getDateTimeResult;
    }

    public void setGetDateTimeResult(XMLGregorianCalendar value) {
        this.getDateTimeResult = value;
    }

}
