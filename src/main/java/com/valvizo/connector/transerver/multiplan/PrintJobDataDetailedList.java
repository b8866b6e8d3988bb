package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XML array of detailed jobs; nillable entries mean list elements may be null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfnetZtouchPrintJobData", propOrder = { "printJobDataDetailed" })
public class PrintJobDataDetailedList {

    @XmlElement(name = "netZtouchPrintJobData", namespace = "http://www.zalberia.com/namespaces/netZcom", nillable = true)
    protected List<PrintJobDataDetailed> printJobDataDetailed;

    /**
     * Gets the value of the printJobDataDetailed property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the printJobDataDetailed property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPrintJobDataDetailed().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PrintJobDataDetailed }
     * 
     * 
     */
    public List<PrintJobDataDetailed> getPrintJobDataDetailed() {
        // Lazy creation keeps the getter non-null; the list is live and shared with this object.
        if (printJobDataDetailed == null) {
            printJobDataDetailed = new ArrayList<PrintJobDataDetailed>();
        }
        return this.printJobDataDetailed;
    }

}
