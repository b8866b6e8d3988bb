/*
 * Carries a few job details as a plain serializable bean: the print job keys, the device, machine
 * and printer IDs, a page count and a department code.
 */
package com.valvizo.value;

import com.valvizo.extended.ListStringData;

import java.io.Serializable;

/**
 * Lightweight object holding job information during charging.
 */
public class SimplifiedJobInfo implements Serializable {

	private static final long serialVersionUID = -4531787633127271999L;
	
	/**
	 * Unlike the data transfer objects in this package, it has no change tracking, and its setters
	 * assign directly. The key list starts empty, but setPrintJobKeys stores whatever reference it
	 * is given, including null.
	 */
	private ListStringData printJobKeys = new ListStringData();
	private String deviceID = null;
	private String machineID = null;
	private String printerID = null;
	/**
	 * Page count defaults to 0, and the ID and code fields default to null until set.
	 */
	private int pageCount = 0;
	private String departmentCode = null;
	
	public ListStringData getPrintJobKeys() {
    	return printJobKeys;
    }
	public void setPrintJobKeys(ListStringData printJobKeys) {
    	this.printJobKeys = printJobKeys;
    }
	public String getDeviceID() {
    	return deviceID;
    }
	public void setDeviceID(String deviceID) {
    	this.deviceID = deviceID;
    }
	public String getMachineID() {
    	return machineID;
    }
	public void setMachineID(String machineID) {
    	this.machineID = machineID;
    }
	public String getPrinterID() {
    	return printerID;
    }
	public void setPrinterID(String printerID) {
    	this.printerID = printerID;
    }
	public int getPageCount() {
    	return pageCount;
    }
	public void setPageCount(int pageCount) {
    	this.pageCount = pageCount;
    }
	public String getDepartmentCode() {
    	return departmentCode;
    }
	public void setDepartmentCode(String departmentCode) {
    	this.departmentCode = departmentCode;
    }
	
	
}
