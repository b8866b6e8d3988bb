package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ArrayOfnetZtouchBasicPrintJobData complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfnetZtouchBasicPrintJobData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="netZtouchBasicPrintJobData" type="{http://tempuri.org/}netZtouchBasicPrintJobData" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfnetZtouchBasicPrintJobData", propOrder = { "printJobDataBasic" })
public class PrintJobDataBasicList {

	// The element name differs from the field name, so renaming the field does not change the XML,
	// but changing this name does. Because the element is nillable, the list may contain null
	// entries for nil items, and callers iterating it must allow for them.
	@XmlElement(name = "netZtouchBasicPrintJobData", nillable = true)
	protected List<PrintJobDataBasic> printJobDataBasic;

	/**
	 * Gets the value of the printJobDataBasic property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the printJobDataBasic property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPrintJobDataBasic().add(newItem);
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
		// The list is created on first access, so this getter never returns null. An empty list
		// and a list that was never touched look the same to callers.
		if (printJobDataBasic == null) {
			printJobDataBasic = new ArrayList<PrintJobDataBasic>();
		}
		return this.printJobDataBasic;
	}

}
