package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfnetZtouchPrintJobData complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfnetZtouchPrintJobData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="netZtouchPrintJobData" type="{http://tempuri.org/}netZtouchPrintJobData" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfnetZtouchPrintJobData", propOrder = { "printJobDataDetailed" })
public class PrintJobDataDetailedList {

	// The element name must match the schema's netZtouchPrintJobData. Nillable entries can
	// unmarshal to null items in the list.
	@XmlElement(name = "netZtouchPrintJobData", nillable = true)
	protected List<PrintJobDataDetailed> printJobDataDetailed;

	/**
	 * Gets the value of the printJobDataDetailed property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the printJobDataDetailed property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPrintJobDataDetailed().add(newItem);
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
		// The list is created lazily so callers can add to it directly. The getter never returns
		// null, and there is no setter, so replacing the list is not possible.
		if (printJobDataDetailed == null) {
			printJobDataDetailed = new ArrayList<PrintJobDataDetailed>();
		}
		return this.printJobDataDetailed;
	}

}
