package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Class for CopiesPrLineList complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CopiesPrLineList", propOrder = {
    "priceLine"
})
public class CopierPriceLines {

    // Items are boxed Integers, and since the element is not nillable, a null entry cannot be
    // written as nil.
    @XmlElement(name = "PriceLine", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected List<Integer> priceLine;

    /**
     * Gets the value of the priceLine property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the priceLine property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPriceLine().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     *
     *
     */
    public List<Integer> getPriceLine() {
        // Lazy creation means this never returns null; changes to the returned list are written
        // out on marshalling.
        if (priceLine == null) {
            priceLine = new ArrayList<Integer>();
        }
        return this.priceLine;
    }

}
