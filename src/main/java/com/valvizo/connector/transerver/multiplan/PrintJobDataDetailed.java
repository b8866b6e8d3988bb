package com.valvizo.connector.transerver.multiplan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds owner, machine and printer to the basic job; these elements follow the inherited ones in
 * the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZtouchPrintJobData", propOrder = { "jobOwner", "machineName", "printerName" })
public class PrintJobDataDetailed
    extends PrintJobDataBasic
{

    // All three extra fields are optional and may be null after unmarshalling.
    @XmlElement(name = "JobOwner", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String jobOwner;
    @XmlElement(name = "MachineName", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String machineName;
    @XmlElement(name = "PrinterName", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String printerName;

    /**
     * Gets the value of the jobOwner property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobOwner() {
        return jobOwner;
    }

    /**
     * Sets the value of the jobOwner property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobOwner(String value) {
        this.jobOwner = value;
    }

    /**
     * Gets the value of the machineName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMachineName() {
        return machineName;
    }

    /**
     * Sets the value of the machineName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMachineName(String value) {
        this.machineName = value;
    }

    /**
     * Gets the value of the printerName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrinterName() {
        return printerName;
    }

    /**
     * Sets the value of the printerName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrinterName(String value) {
        this.printerName = value;
    }

}
