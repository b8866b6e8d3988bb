package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Response wrapper for the GetnetZcomVersion operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"getnetZcomVersionResult"})
@XmlRootElement(name = "GetnetZcomVersionResponse")
public class GetnetZcomVersionResponse {

    // This is the element name the response wrapper maps; it must match the WebResult name on
    // getnetZcomVersion in IService or the returned string is not bound.
    @XmlElement(name = "GetnetZcomVersionResult", required = false)
    protected String getnetZcomVersionResult;

    /**
     * Gets the value of the getnetZcomVersionResult property.
     *
     * @return possible object is
     *     {@link String }
     *
     */
    public String getGetnetZcomVersionResult() {
        // This returns null when the response carried no result element, which is distinct from
        // the service returning an empty version string.
        return getnetZcomVersionResult;
    }

    /**
     * Sets the value of the getnetZcomVersionResult property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setGetnetZcomVersionResult(String value) {
        this.getnetZcomVersionResult = value;
    }

}
