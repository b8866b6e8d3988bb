package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfFine complex type: the fines owed by, or paid for, one client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFine", propOrder = {"fine"})
public class Fines {

    // Each fine is written as a Fine element, and nil entries are allowed.
    @XmlElement(name = "Fine", nillable = true)
    protected List<Fine> fine;

    /**
     * Gets the value of the fine property: the live list, created on first use.
     */
    public List<Fine> getFine() {
        // Callers add fines to the returned list directly, as the balance reply does.
        if (fine == null) {
            fine = new ArrayList<Fine>();
        }
        return this.fine;
    }

}
