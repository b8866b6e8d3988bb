package com.obvaren.cocad.value;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief An option entity (name=value)
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"item"})
public class Option {
	
	// Name and value are kept as two entries in one list in that order, so item.get(0) is the name
	// and item.get(1) the value.
	private List<String> item;  /**< items (name & value) pair values */

	/**
         * @brief option entity constructor
         * @param name Option name
         * @param value Option value
         */
	public Option(String name, String value) {
		// Goes through the list constructor so item is never null before the two adds.
		this(new ArrayList<String>());
		item.add(name);
		item.add(value);
	}

	// The list is stored as given, not copied, so later changes to it by the caller show up here;
	// a null list leaves item null.
	public Option(List<String> item) {
		this.item = item;
	}

	public Option() {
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
