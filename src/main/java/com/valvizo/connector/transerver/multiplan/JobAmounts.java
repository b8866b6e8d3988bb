package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for JobAmountList complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobAmountList", propOrder = {
    "jobAmount"
})
public class JobAmounts {

    // The element name "JobAmount" and its namespace must match the service schema exactly, or the
    // values are silently dropped during unmarshalling.
    @XmlElement(name = "JobAmount", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected List<Integer> jobAmount;

    /**
     * Gets the value of the jobAmount property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the jobAmount property.</p>
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getJobAmount().add(newItem);
     * </pre></p>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }</p>
     */
    public List<Integer> getJobAmount() {
        // The list is created lazily, so an object built without any JobAmount elements still
        // returns an empty list rather than null.
        if (jobAmount == null) {
            jobAmount = new ArrayList<>();
        }
        // Returns the field itself, so adding to or clearing the result changes what gets
        // marshalled.
        return this.jobAmount;
    }

}
