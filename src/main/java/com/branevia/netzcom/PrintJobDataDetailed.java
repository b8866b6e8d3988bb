package com.branevia.netzcom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for netZtouchPrintJobData complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="netZtouchPrintJobData">
 *   &lt;complexContent>
 *     &lt;extension base="{http://tempuri.org/}netZtouchBasicPrintJobData">
 *       &lt;sequence>
 *         &lt;element name="JobOwner" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MachineName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PrinterName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Copy" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ColorPages" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Duplex" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "netZtouchPrintJobData", propOrder = { "jobOwner", "machineName",
		"printerName", "copy", "colorPages", "duplex" })
public class PrintJobDataDetailed extends PrintJobDataBasic {

	// JAXB writes these subclass elements after the inherited Cost through SubmittedTime, in the
	// order given in propOrder, which is the schema's sequence above (not the order of the fields).
	// Changing propOrder changes the element order on the wire.
	@XmlElement(name = "ColorPages")
	protected String colorPages;
	// Copy and ColorPages are strings, not numbers, so no arithmetic can be done on them without
	// parsing.
	@XmlElement(name = "Copy")
	protected String copy;
	// Duplex is an optional boolean. A null value means the element was absent, which is different
	// from false.
	@XmlElement(name = "Duplex")
	protected Boolean duplex;
	@XmlElement(name = "JobOwner")
	protected String jobOwner;
	@XmlElement(name = "MachineName")
	protected String machineName;
	@XmlElement(name = "PrinterName")
	protected String printerName;

	/**
	 * Gets the value of the jobOwner property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobOwner() {
		return jobOwner;
	}

	/**
	 * Sets the value of the jobOwner property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobOwner(String value) {
		this.jobOwner = value;
	}

	/**
	 * Gets the value of the machineName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMachineName() {
		return machineName;
	}

	/**
	 * Sets the value of the machineName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMachineName(String value) {
		this.machineName = value;
	}

	/**
	 * Gets the value of the printerName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPrinterName() {
		return printerName;
	}

	/**
	 * Sets the value of the printerName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPrinterName(String value) {
		this.printerName = value;
	}

	/**
	 * Gets the value of the copy property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCopy() {
		return copy;
	}

	/**
	 * Sets the value of the copy property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCopy(String value) {
		this.copy = value;
	}

	/**
	 * Gets the value of the colorPages property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getColorPages() {
		return colorPages;
	}

	/**
	 * Sets the value of the colorPages property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setColorPages(String value) {
		this.colorPages = value;
	}

	/**
	 * Gets the value of the duplex property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean getDuplex() {
		return duplex;
	}

	/**
	 * Sets the value of the duplex property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setDuplex(Boolean value) {
		this.duplex = value;
	}

}
