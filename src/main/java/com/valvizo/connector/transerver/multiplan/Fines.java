package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the ArrayOfFine complex type: the fines owed by, or paid for, one client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfFine", propOrder = {"fine"})
public class Fines {

    // Each Fine element in the netZcom namespace becomes one entry, and nillable lets a null entry
    // appear as an xsi:nil element.
    @XmlElement(name = "Fine", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<Fine> fine;

    /**
     * Returns the live list, created on first use.
     */
    public List<Fine> getFine() {
        // Because the list is created here, an absent element and an empty list look the same to
        // callers.
        if (fine == null) {
            fine = new ArrayList<Fine>();
        }
        return this.fine;
    }
}
