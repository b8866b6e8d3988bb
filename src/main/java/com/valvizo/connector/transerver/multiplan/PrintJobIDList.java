package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of job IDs; entries are nillable, so null IDs may appear.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrintJobIDList", propOrder = { "jobID" })
public class PrintJobIDList {

    @XmlElement(name = "JobID", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<String> jobID;

    /**
     * Gets the value of the jobID property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getJobID().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getJobID() {
        // A null list set through setJobID is replaced here by a new empty list on next access.
        if (jobID == null) {
            jobID = new ArrayList<String>();
        }
        return this.jobID;
    }
    
    // Stores the caller's list as is, so later changes to it show up in this object.
    public void setJobID(List<String> listID) {
    	jobID = listID;
    }

}
