package com.valvizo.connector.transerver.multiplan;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Basic print job record; XmlSeeAlso lets JAXB bind the detailed subtype where this type is
 * declared.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZtouchBasicPrintJobData", propOrder = { "cost", "formattedCost", "jobDescription", "jobID", "pages", "submittedTime" })
@XmlSeeAlso({
    PrintJobDataDetailed.class
})
public class PrintJobDataBasic {

    // Cost and Pages are not marked optional unlike the rest, but are object types, so they can
    // still be null when absent.
    @XmlElement(name = "Cost", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected BigDecimal cost;
    @XmlElement(name = "FormattedCost", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String formattedCost;
    @XmlElement(name = "JobDescription", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String jobDescription;
    @XmlElement(name = "JobID", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String jobID;
    // Boxed so a missing element stays null instead of becoming 0.
    @XmlElement(name = "Pages", namespace = "http://www.zalberia.com/namespaces/netZcom")
    protected Integer pages;
    // Kept as the server's raw string; no date parsing is done here.
    @XmlElement(name = "SubmittedTime", namespace = "http://www.zalberia.com/namespaces/netZcom", required = false)
    protected String submittedTime;

    /**
     * Gets the value of the cost property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCost() {
        return cost;
    }

    /**
     * Sets the value of the cost property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCost(BigDecimal value) {
        this.cost = value;
    }

    /**
     * Gets the value of the formattedCost property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormattedCost() {
        return formattedCost;
    }

    /**
     * Sets the value of the formattedCost property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormattedCost(String value) {
        this.formattedCost = value;
    }

    /**
     * Gets the value of the jobDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobDescription() {
        return jobDescription;
    }

    /**
     * Sets the value of the jobDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobDescription(String value) {
        this.jobDescription = value;
    }

    /**
     * Gets the value of the jobID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobID() {
        return jobID;
    }

    /**
     * Sets the value of the jobID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobID(String value) {
        this.jobID = value;
    }

    /**
     * Gets the value of the pages property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPages() {
        return pages;
    }

    /**
     * Sets the value of the pages property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPages(Integer value) {
        this.pages = value;
    }

    /**
     * Gets the value of the submittedTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubmittedTime() {
        return submittedTime;
    }

    /**
     * Sets the value of the submittedTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubmittedTime(String value) {
        this.submittedTime = value;
    }

}
