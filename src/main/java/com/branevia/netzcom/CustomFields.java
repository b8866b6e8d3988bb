package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfCustomField", propOrder = { "customField" })
public class CustomFields {

	// Because nillable is set, a null entry in the list is written as an element marked nil rather
	// than skipped, so it keeps its position.
	@XmlElement(name = "CustomField", nillable = true)
	protected List<CustomField> customField;

	/**
	 * Gets the value of the customField property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the customField property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCustomField().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CustomField }
	 * 
	 * 
	 */
	public List<CustomField> getCustomField() {
		// Created on first access, so callers can add entries without a null check; an empty list
		// writes no CustomField elements.
		if (customField == null) {
			customField = new ArrayList<CustomField>();
		}
		// The live list is returned, not a copy; edits through it change what this object
		// marshals.
		return this.customField;
	}

}
