package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for JobList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobList", propOrder = {"job"})
public class Jobs {

    // This element carries no nillable flag, so any null Integer added to the list is not written
    // out, and the list that is sent can be shorter than the local one.
    @XmlElement(name = "Job")
    protected List<Integer> job;

    /**
     * Gets the value of the job property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the job property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getJob().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Integer }
     *
     *
     */
    public List<Integer> getJob() {
        // The lazy creation here means getJob never returns null. Adding to the returned list
        // changes what is marshalled, because the list is live.
        if (job == null) {
            job = new ArrayList<Integer>();
        }
        return this.job;
    }

}
