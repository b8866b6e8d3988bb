/*
 * Holds one price line transaction row as ten mutable fields with getters and setters, and each
 * setter passes the old and new value to the inherited setModified before storing. Unlike the
 * composite-key classes beside it, it extends DataTransferObject and defines no getKeys.
 */
package com.valvizo.value;

/**
 * Defines all columns of the
 * "PriceLineTran" as fields with corresponding getters/setters.
 */
public class PriceLineTran extends DataTransferObject
{
	// This value was generated for serialization among different versions
	private static final long serialVersionUID = 2603102370966627167L;

	// member variables:
	private int priceLineKey;
	private int tranKey;
	/**
	 * Together with entryNo, this carries the same two fields, by name and type, that
	 * PriceLineSheetEntry uses as its keys.
	 */
	private int priceLineSheetID;
	private int priceLineID;
	private int noOfItem;
	private String paymentType;
	private String notes;
	private java.sql.Timestamp createdDate;
	private String payStation;
	/**
	 * No constructor default is set, so a new object reports 0 here. That equals
	 * PriceLineSheetEntry.BASE_ENTRY_NO rather than its INVALID_ENTRY_NO of -1.
	 */
	private int entryNo;

	public PriceLineTran() {
		super();
		// createdDate is stamped with the construction time, so it is not null on a new object;
		// setCreatedDate can replace it later.
		this.createdDate = new java.sql.Timestamp(System.currentTimeMillis());
	}

	public int getPriceLineKey() {
		return this.priceLineKey;
	}

	public void setPriceLineKey(int priceLineKey) {
		setModified(this.priceLineKey, priceLineKey);
		this.priceLineKey = priceLineKey;
	}

	public int getTranKey() {
		return this.tranKey;
	}

	public void setTranKey(int tranKey) {
		setModified(this.tranKey, tranKey);
		this.tranKey = tranKey;
	}

	public int getPriceLineSheetID() {
		return this.priceLineSheetID;
	}

	public void setPriceLineSheetID(int priceLineSheetID) {
		setModified(this.priceLineSheetID, priceLineSheetID);
		this.priceLineSheetID = priceLineSheetID;
	}

	public int getPriceLineID() {
		return this.priceLineID;
	}

	public void setPriceLineID(int priceLineID) {
		setModified(this.priceLineID, priceLineID);
		this.priceLineID = priceLineID;
	}

	public int getNoOfItem() {
		return this.noOfItem;
	}

	public void setNoOfItem(int noOfItem) {
		setModified(this.noOfItem, noOfItem);
		this.noOfItem = noOfItem;
	}

	public String getPaymentType() {
		return this.paymentType;
	}

	public void setPaymentType(String paymentType) {
		setModified(this.paymentType, paymentType);
		this.paymentType = paymentType;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		setModified(this.notes, notes);
		this.notes = notes;
	}

	public java.sql.Timestamp getCreatedDate() {
		return this.createdDate;
	}

	public void setCreatedDate(java.sql.Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	/**
	 * @return the pay station where the tran was paid
	 */
	public String getPayStation() {
		return this.payStation;
	}

	/**
	 * @param payStation - the pay station to save
	 */
	public void setPayStation(String payStation) {
		// payStation is stored exactly as given, with no check or trimming here.
		setModified(this.payStation, payStation);
		this.payStation = payStation;
	}

	/**
	 * @return the entryNo
	 */
	public int getEntryNo() {
		return this.entryNo;
	}

	/**
	 * @param entryNo the entryNo to set
	 */
	public void setEntryNo(int entryNo) {
		setModified(this.entryNo, entryNo);
		this.entryNo = entryNo;
	}

}	// end PriceLineTran
