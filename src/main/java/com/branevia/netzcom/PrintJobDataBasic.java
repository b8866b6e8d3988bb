package com.branevia.netzcom;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for netZtouchBasicPrintJobData complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="netZtouchBasicPrintJobData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Cost" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="FormattedCost" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JobDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JobID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Pages" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="SubmittedTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZtouchBasicPrintJobData", propOrder = { "cost",
		"formattedCost", "jobDescription", "jobID", "pages", "submittedTime" })
@XmlSeeAlso({ PrintJobDataDetailed.class })
public class PrintJobDataBasic {

	// Cost and Pages are required by the schema, yet both are wrapper types here, so an
	// unmarshalled object can still hold null for either; callers must not unbox them blindly.
	@XmlElement(name = "Cost")
	protected BigDecimal cost;
	// FormattedCost is a separate display string, and nothing in this class keeps it consistent
	// with cost.
	@XmlElement(name = "FormattedCost")
	protected String formattedCost;
	@XmlElement(name = "JobDescription")
	protected String jobDescription;
	// JobID is the same string that PrintJobIDList carries, so a job found here can be referred to
	// there.
	@XmlElement(name = "JobID")
	protected String jobID;
	@XmlElement(name = "Pages")
	protected Integer pages;
	// SubmittedTime is kept as a raw string, so no date parsing or validation happens on
	// unmarshal.
	@XmlElement(name = "SubmittedTime")
	protected String submittedTime;

	/**
	 * Gets the value of the cost property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getCost() {
		return cost;
	}

	/**
	 * Sets the value of the cost property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setCost(BigDecimal value) {
		this.cost = value;
	}

	/**
	 * Gets the value of the formattedCost property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFormattedCost() {
		return formattedCost;
	}

	/**
	 * Sets the value of the formattedCost property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFormattedCost(String value) {
		this.formattedCost = value;
	}

	/**
	 * Gets the value of the jobDescription property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobDescription() {
		return jobDescription;
	}

	/**
	 * Sets the value of the jobDescription property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobDescription(String value) {
		this.jobDescription = value;
	}

	/**
	 * Gets the value of the jobID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobID() {
		return jobID;
	}

	/**
	 * Sets the value of the jobID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobID(String value) {
		this.jobID = value;
	}

	/**
	 * Gets the value of the pages property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPages() {
		return pages;
	}

	/**
	 * Sets the value of the pages property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPages(Integer value) {
		this.pages = value;
	}

	/**
	 * Gets the value of the submittedTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSubmittedTime() {
		return submittedTime;
	}

	/**
	 * Sets the value of the submittedTime property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSubmittedTime(String value) {
		this.submittedTime = value;
	}

}
