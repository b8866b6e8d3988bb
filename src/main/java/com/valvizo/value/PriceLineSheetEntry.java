/*
 * Holds one price line sheet entry, keyed by priceLineSheetID and entryNo, along with a
 * description, a cost and a creation time. Each setter passes the old and new value to setModified
 * before storing.
 */
package com.valvizo.value;

import com.valvizo.extended.Price;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines all columns of the
 * "PriceLineSheetEntry" as fields with corresponding getters/setters.
 */
public class PriceLineSheetEntry extends CompositeKeyDataTransferObject {
	// This value was generated for serialization among different versions
	private static final long serialVersionUID = -6791097598482821866L;
	/**
	 * Only INVALID_ENTRY_NO is read within this class.
	 */
	public static final int BASE_ENTRY_NO = 0;
	public static final int INVALID_ENTRY_NO = -1;
	public static final int STARTING_ENTRY_NO = 20;
	// member variables:
	private int priceLineSheetID;
	private int entryNo;
	private String description;
	private Price cost;
	private java.sql.Timestamp createdDate;

	public PriceLineSheetEntry() {
		super();
		// Starting at INVALID_ENTRY_NO (-1) rather than the int default 0 keeps a new entry from
		// matching BASE_ENTRY_NO until setEntryNo is called.
		this.entryNo = INVALID_ENTRY_NO;
		// cost and createdDate start non-null, so getCost and getCreatedDate return a value until
		// a setter stores null. createdDate holds the construction time in milliseconds.
		this.cost = new Price();
		this.createdDate = new java.sql.Timestamp(System.currentTimeMillis());
	}

	public int getPriceLineSheetID() {
		return this.priceLineSheetID;
	}

	public void setPriceLineSheetID(int priceLineSheetID) {
		setModified(this.priceLineSheetID, priceLineSheetID);
		this.priceLineSheetID = priceLineSheetID;
	}

	public int getEntryNo() {
		return this.entryNo;
	}

	public void setEntryNo(int entryNo) {
		setModified(this.entryNo, entryNo);
		this.entryNo = entryNo;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		setModified(this.description, description);
		this.description = description;
	}

	public Price getCost() {
		return this.cost;
	}

	public void setCost(Price cost) {
		setModified(this.cost, cost);
		this.cost = cost;
	}

	public java.sql.Timestamp getCreatedDate() {
		return this.createdDate;
	}

	public void setCreatedDate(java.sql.Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	/**
	 * Key order is priceLineSheetID then entryNo, both boxed into a new list on each call.
	 */
	@Override
	public List<Object> getKeys() {
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(this.priceLineSheetID);
		keyList.add(this.entryNo);
		return keyList;
	}
}
