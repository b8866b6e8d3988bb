/*
 * Holds one row of the link between a printer catalog entry and a set of instructions, identified
 * only by the two keys. getKeys returns a new mutable list each call, e.g. [12, 3] for catalog
 * entry 12 and instructions 3.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a printer catalog entry to one set of instructions.
 */
public class PrinterInstructions extends CompositeKeyDataTransferObject {

	private static final long serialVersionUID = -7225336014697881142L;

	private int printerCatalogKey;
	private int instructionsKey;

	/** Key order follows the table's primary key: printerCatalogKey, instructionsKey. */
	@Override
	public List<Object> getKeys() {
		// A new ArrayList per call, so a caller editing the result leaves the fields untouched.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(printerCatalogKey);
		keyList.add(instructionsKey);
		return keyList;
	}

	public int getPrinterCatalogKey() {
		return printerCatalogKey;
	}

	public void setPrinterCatalogKey(int printerCatalogKey) {
		setModified(this.printerCatalogKey, printerCatalogKey);
		this.printerCatalogKey = printerCatalogKey;
	}

	public int getInstructionsKey() {
		return instructionsKey;
	}

	public void setInstructionsKey(int instructionsKey) {
		setModified(this.instructionsKey, instructionsKey);
		this.instructionsKey = instructionsKey;
	}
}
