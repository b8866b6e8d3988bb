package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for JobList complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobList", propOrder = {
    "job"
})
public class Jobs {

    // The element name "Job" and its namespace must match the service schema, or entries are
    // skipped when reading a message.
    @XmlElement(name = "Job", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected List<Integer> job;

    /**
     * Gets the value of the job property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the job property.</p>
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getJob().add(newItem);
     * </pre></p>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }</p>
     */
    public List<Integer> getJob() {
        // The list is created on first access, so callers never receive null even when no Job
        // elements were present.
        if (job == null) {
            job = new ArrayList<>();
        }
        // Returns the live field, so changes through this list are marshalled with the object.
        return this.job;
    }

}
