/*
 * Describes one secure print sheet by name, description and creation time, with change tracking:
 * each setter reports the old and new value to setModified before assigning. The int constants
 * give fixed IDs for the built-in sheets, with 0 marking no secure print.
 */
package com.valvizo.value;

import java.sql.Timestamp;

/**
 * Manufacturer's secure print sheet; holds the built-in sheet definitions.
 * 
 */
public class SecurePrintSheet extends DataTransferObject {

	private static final long serialVersionUID = -1887884666055965537L;

	//built-in sheet IDs
	public static final int NO_SECURE_PRINT = 0;
	public static final int KONICA_MINOLTA_SHEET_ID = 1;
	public static final int KYOCERA_SHEET_ID = 2;
	public static final int XEROX_SHEET_ID = 3;
	public static final int HP_SHEET_ID = 5;
	
	/**
	 * The IDs are not declared in numeric order, since 4 follows 5 here, so read each value rather
	 * than counting down the list.
	 */
	public static final int OTHER_SHEET_ID = 4;
	
	public static final int CANON_SHEET_ID = 6;
	public static final int LEXMARK_SHEET_ID = 7;
	public static final int RICOH_SHEET_ID = 8;
	public static final int BROTHER_SHEET_ID = 9;
	public static final int XEROX_GPD_SHEET_ID = 10;
	public static final int RICOH_PS_SHEET_ID = 11;
	public static final int XEROX_PS_SHEET_ID = 12;

	private String name;
	private String description;
	/**
	 * Defaults to the moment the object is constructed.
	 */
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		setModified(this.description, description);
		this.description = description;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

}
