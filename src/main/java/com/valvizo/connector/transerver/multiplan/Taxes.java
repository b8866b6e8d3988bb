package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TaxesList complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxesList", propOrder = { "tax" })
public class Taxes {

	// Each Tax element is parsed as an integer; text that is not an integer will not bind to this
	// list.
	@XmlElement(name = "Tax", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected List<Integer> tax;

	/**
	 * Gets the value of the tax property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
	 * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
	 * the tax property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTax().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Integer }
	 * 
	 * 
	 */
	public List<Integer> getTax() {
		// The list is created on first access, so an absent TaxesList yields an empty list, not
		// null.
		if (tax == null) {
			tax = new ArrayList<Integer>();
		}
		return this.tax;
	}

}
