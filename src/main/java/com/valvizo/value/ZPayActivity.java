/*
 * Holds one request logged from a pay device. It records the device's identity (MAC, IP, serial,
 * key), the command and job settings, the card and amount, the pay method and outcome, and the
 * names of the device's site, group, region, customer, reseller and vendor. Every setter passes
 * the current and the new value to the inherited setModified before storing the new one. The
 * activity ID has no field of its own; it reads and writes the inherited key. Primitive fields
 * start at 0 or false until set.
 */
package com.valvizo.value;

import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;

import java.sql.Timestamp;

/**
 * One logged request of a cloud pay device: the job, the amount and how it was paid. The activity
 * id is the row key.
 */
public class ZPayActivity extends DataTransferObject {

	private static final long serialVersionUID = 7669309376158282976L;

	/**
	 * Device identity as sent with the request; these are stored as given, with no format check.
	 */
	private String macAddress;
	private String ipAddress;
	private String serial;
	/**
	 * Kept as text beside the typed jobType; nothing in this class keeps the two consistent.
	 */
	private String command;
	private JobType jobType;
	private String jobID;
	private String paperSize;
	private boolean color;
	private boolean duplex;
	/**
	 * Pages per sheet; like copies, scanCount and totalPages it is a plain count that accepts any
	 * int and is 0 until set.
	 */
	private int nUp;
	private int copies;
	private int scanCount;
	private int totalPages;
	/**
	 * Held as text, so leading zeros and non-digit characters are kept as given.
	 */
	private String cardNumber;
	/**
	 * Stored as a double with no currency of its own.
	 */
	private double totalAmount;
	private boolean success;
	private PayMethodType payMethod;
	private String notes;
	/** A new activity is stamped with the time it was created. */
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());
	/**
	 * Key of the device row; the name fields below are separate strings, so setting the key does
	 * not change them, nor they the key.
	 */
	private int deviceKey;
	private String deviceName;
	private String siteName;
	private String groupName;
	private String regionName;
	private String customerName;
	private String resellerName;
	private String vendorName;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		// setModified gets the old value before it is overwritten; the same order holds in every
		// setter below.
		setModified(this.macAddress, macAddress);
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		setModified(this.ipAddress, ipAddress);
		this.ipAddress = ipAddress;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		setModified(this.serial, serial);
		this.serial = serial;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		setModified(this.command, command);
		this.command = command;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		setModified(this.jobType, jobType);
		this.jobType = jobType;
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		setModified(this.jobID, jobID);
		this.jobID = jobID;
	}

	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		setModified(this.paperSize, paperSize);
		this.paperSize = paperSize;
	}

	public boolean isColor() {
		return color;
	}

	public void setColor(boolean color) {
		setModified(this.color, color);
		this.color = color;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		setModified(this.duplex, duplex);
		this.duplex = duplex;
	}

	/**
	 * The lower-case n keeps the JavaBeans property name as nUp: decapitalizing "nUp" leaves it as
	 * is, while a getter named getNUp would give "NUp", because a name whose first two letters are
	 * capitals keeps its case.
	 */
	public int getnUp() {
		return nUp;
	}

	public void setnUp(int nUp) {
		setModified(this.nUp, nUp);
		this.nUp = nUp;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		setModified(this.copies, copies);
		this.copies = copies;
	}

	public int getScanCount() {
		return scanCount;
	}

	public void setScanCount(int scanCount) {
		setModified(this.scanCount, scanCount);
		this.scanCount = scanCount;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		setModified(this.totalPages, totalPages);
		this.totalPages = totalPages;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		setModified(this.cardNumber, cardNumber);
		this.cardNumber = cardNumber;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		setModified(this.totalAmount, totalAmount);
		this.totalAmount = totalAmount;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		setModified(this.success, success);
		this.success = success;
	}

	public PayMethodType getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(PayMethodType payMethod) {
		setModified(this.payMethod, payMethod);
		this.payMethod = payMethod;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		setModified(this.notes, notes);
		this.notes = notes;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	public int getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(int deviceKey) {
		setModified(this.deviceKey, deviceKey);
		this.deviceKey = deviceKey;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		setModified(this.deviceName, deviceName);
		this.deviceName = deviceName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		setModified(this.siteName, siteName);
		this.siteName = siteName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		setModified(this.groupName, groupName);
		this.groupName = groupName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		setModified(this.regionName, regionName);
		this.regionName = regionName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		setModified(this.customerName, customerName);
		this.customerName = customerName;
	}

	public String getResellerName() {
		return resellerName;
	}

	public void setResellerName(String resellerName) {
		setModified(this.resellerName, resellerName);
		this.resellerName = resellerName;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		setModified(this.vendorName, vendorName);
		this.vendorName = vendorName;
	}

	/**
	 * Not a field: the ID is the inherited key, so getActivityID and getKey always return the same
	 * number.
	 */
	public int getActivityID() {
		return getKey();
	}

	/**
	 * Delegates to setKey, so this setter does not go through setModified the way the field
	 * setters do.
	 */
	public void setActivityID(int activityID) {
		setKey(activityID);
	}
}
