/*
 * Binds one name and its value to a nameValuePair element through field access, in name-then-value
 * order. The two-argument constructor fills both fields at once.
 */
package com.pelmelin.securelink.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for nameValuePair complex type: one named value sent with a SecureLink ticket.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nameValuePair", propOrder = { "name", "value" })
public class NameValuePair {

    @XmlElement(required = true)
    protected String name;
    // This element is required yet nillable, so it is always written, as an explicit nil when the
    // value is null.
    @XmlElement(required = true, nillable = true)
    protected String value;

    // JAXB needs this no-argument constructor to create instances when unmarshalling.
    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
