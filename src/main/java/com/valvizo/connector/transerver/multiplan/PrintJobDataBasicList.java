package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XML array wrapper; entries are nillable, so the list may contain null elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfnetZtouchBasicPrintJobData", propOrder = { "printJobDataBasic" })
public class PrintJobDataBasicList {

    @XmlElement(name = "netZtouchBasicPrintJobData", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<PrintJobDataBasic> printJobDataBasic;

    /**
     * Gets the value of the printJobDataBasic property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the printJobDataBasic property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPrintJobDataBasic().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PrintJobDataBasic }
     * 
     * 
     */
    public List<PrintJobDataBasic> getPrintJobDataBasic() {
        // Created lazily so callers never get null; the returned list is live, and adding to it
        // changes what is marshalled.
        if (printJobDataBasic == null) {
            printJobDataBasic = new ArrayList<PrintJobDataBasic>();
        }
        return this.printJobDataBasic;
    }

}
