/*
 * Holds one row of the link between a printer catalog entry and a printer installer, identified by
 * the pair of keys alone. getKeys builds a fresh list on each call in primary key order, and the
 * setters report each key change to setModified before assigning.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a printer catalog entry to one printer installer.
 */
public class PrinterInstallers extends CompositeKeyDataTransferObject {

	private static final long serialVersionUID = -9011439996853394210L;

	/**
	 * Both keys are ints and read 0 until set.
	 */
	private int printerCatalogKey;
	private int printerInstallerKey;

	/** Key order follows the table's primary key: printerCatalogKey, printerInstallerKey. */
	@Override
	public List<Object> getKeys() {
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(printerCatalogKey);
		keyList.add(printerInstallerKey);
		return keyList;
	}

	public int getPrinterCatalogKey() {
		return printerCatalogKey;
	}

	public void setPrinterCatalogKey(int printerCatalogKey) {
		setModified(this.printerCatalogKey, printerCatalogKey);
		this.printerCatalogKey = printerCatalogKey;
	}

	public int getPrinterInstallerKey() {
		return printerInstallerKey;
	}

	public void setPrinterInstallerKey(int printerInstallerKey) {
		setModified(this.printerInstallerKey, printerInstallerKey);
		this.printerInstallerKey = printerInstallerKey;
	}
}
