package com.branevia.netzcom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CopiesPrLineList", propOrder = { "priceLine" })
public class CopierPriceLines {

	// Each integer is written as its own repeated PriceLine element with no wrapper, and list
	// order is kept.
	@XmlElement(name = "PriceLine")
	protected List<Integer> priceLine;

	/**
	 * Gets the value of the priceLine property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the priceLine property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPriceLine().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 * 
	 */
	public List<Integer> getPriceLine() {
		// The list is created lazily, so this getter never returns null and an empty list writes
		// no PriceLine elements.
		if (priceLine == null) {
			priceLine = new ArrayList<Integer>();
		}
		// This returns the live list, so changes made by callers are written out on the next
		// marshal.
		return this.priceLine;
	}

}
