package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for JobAmountList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobAmountList", propOrder = {"jobAmount"})
public class JobAmounts {

    // Without nillable, a null entry in this list is omitted on marshalling, which shifts the
    // positions of the later amounts. Entries are boxed Integer values, so each one may be null.
    @XmlElement(name = "JobAmount")
    protected List<Integer> jobAmount;

    /**
     * Gets the value of the jobAmount property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the jobAmount property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getJobAmount().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Integer }
     *
     *
     */
    public List<Integer> getJobAmount() {
        // The list is created on first access, so an object unmarshalled with no JobAmount
        // elements still returns an empty list rather than null.
        if (jobAmount == null) {
            jobAmount = new ArrayList<Integer>();
        }
        return this.jobAmount;
    }

}
