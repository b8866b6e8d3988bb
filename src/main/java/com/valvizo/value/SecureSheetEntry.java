/*
 * Holds one named, typed entry of a secure print sheet, identified by the pair of sheet ID and
 * entry number. Setters record the old and new value through setModified before assigning, and
 * getKeys exposes that pair as the composite key for the base class.
 */
package com.valvizo.value;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SecureSheetEntry extends CompositeKeyDataTransferObject {

	private static final long serialVersionUID = -6791097598482888866L;

	/**
	 * Base entry no
	 */
	public static final int BASE_ENTRY_NO = 0; 
	
	/**
	 * For indicating system not able to assign a entry no
	 */
	public static final int INVALID_ENTRY_NO = -1;
	
	/**
	 * First entry no to assign
	 */
	public static final int STARTING_ENTRY_NO = 10;
	
	private int secureSheetID;			//Composite Key
	/**
	 * Starts at INVALID_ENTRY_NO (-1), so an entry whose number was never set can be told apart
	 * from BASE_ENTRY_NO and from numbers counted from STARTING_ENTRY_NO.
	 */
	private int entryNo = INVALID_ENTRY_NO;				//Composite Key
	private int entryTypeID;
	private String entryName;
	private String value = null;
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

	public int getSecureSheetID() {
		return secureSheetID;
	}

	public void setSecureSheetID(int secureSheetID) {
		setModified(this.secureSheetID, secureSheetID);
		this.secureSheetID = secureSheetID;
	}

	public int getEntryNo() {
		return entryNo;
	}

	public void setEntryNo(int entryNo) {
		setModified(this.entryNo, entryNo);
		this.entryNo = entryNo;
	}

	public int getEntryTypeID() {
		return entryTypeID;
	}

	public void setEntryTypeID(int entryTypeID) {
		setModified(this.entryTypeID, entryTypeID);
		this.entryTypeID = entryTypeID;
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		setModified(this.entryName, entryName);
		this.entryName = entryName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		setModified(this.value, value);
		this.value = value;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	@Override
	public List<Object> getKeys() {
		// Builds a new list on each call, sheet ID first and then entry number, both boxed to
		// Integer; for sheet 3 and entry 10 it returns [3, 10].
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(secureSheetID);
		keyList.add(entryNo);
		return keyList;
	}


}
