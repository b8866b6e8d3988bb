package com.obvaren.cocad.value;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief A parameter entity (name=value)
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"item"})
public class Parameter {
	
	// Name and value share one list in order, index 0 the name and index 1 the value; this class
	// mirrors Option.
	private List<String> item;  /**< items (name & value) pair values */

	/**
         * @brief parameter entity constructor
         * @param name Parameter name
         * @param value Parameter value
         */
	public Parameter(String name, String value) {
		// Delegates to the list constructor first so the adds work on a new, non-null list.
		this(new ArrayList<String>());
		item.add(name);
		item.add(value);
	}

	// The caller's list is stored as given, not copied; passing null leaves item null and the
	// String constructor cannot be used on it.
	public Parameter(List<String> item) {
		this.item = item;	
	}

	public Parameter() {
		this(new ArrayList<String>());
	}

	public void setItem(List<String> item) {
		this.item = item;
	}

	@XmlElement
	public List<String> getItem() {
		return item;
	}
}
