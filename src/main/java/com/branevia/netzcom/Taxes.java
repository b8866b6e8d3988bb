package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each Tax element becomes one Integer in order; duplicates are kept.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxesList", propOrder = {
    "tax"
})
/*
<Taxes>
 <Tax>int</Tax>
 <Tax>int</Tax>
</Taxes>
 */
public class Taxes {

    // Stays null until getTax is called or JAXB fills it from input.
    @XmlElement(name = "Tax")
    protected List<Integer> tax;

    /**
     * Gets the value of the tax property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tax property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTax().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     * 
     * 
     */
    public List<Integer> getTax() {
        // An empty Taxes element or a missing one both yield an empty list here.
        if (tax == null) {
            tax = new ArrayList<Integer>();
        }
        return this.tax;
    }

}
