/*
 * Holds one label and its value as a JAXB-bound pair. Field access binds the two fields directly
 * to the Label and Value elements, written in that order, so the accessors only read and replace
 * the fields.
 */
package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CustomField complex type: one labelled value of a client's custom data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomField", propOrder = {"label", "value"})
public class CustomField {

    // Both elements are optional, so either field stays null when its element is absent.
    @XmlElement(name = "Label", required = false)
    protected String label;
    @XmlElement(name = "Value", required = false)
    protected String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
