package com.valvizo.connector.transerver.multiplan;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfSyncCard complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSyncCard", propOrder = { "syncCard" })
public class SyncCardList {

	// Each SyncCard element in the array maps to one list entry, in document order.
	@XmlElement(name = "SyncCard", namespace = "http://www.zalberia.com/namespaces/netZcom")
	protected List<SyncCard> syncCard;

	/**
	 * Gets the value of the syncCard property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
	 * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
	 * the syncCard property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSyncCard().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link SyncCard }
	 * 
	 * 
	 */
	public List<SyncCard> getSyncCard() {
		// Created lazily, so callers never get null and an empty CardList gives an empty list.
		if (syncCard == null) {
			syncCard = new ArrayList<SyncCard>();
		}
		return this.syncCard;
	}

}
