/*
 * Holds one cloud print job: its file and print names, print options, pass code, site code,
 * status, linked print job key, print URL, timestamps, retry count and the submitting host's
 * details. Each setter reports the old and new value to the inherited setModified before storing
 * the new one. The four host-detail setters first shorten long strings, so setModified receives
 * the shortened value.
 */
package com.valvizo.value;

import com.valvizo.types.CloudPrintJobStatus;
import com.valvizo.util.StrUtil;

import java.io.Serializable;
import java.sql.Timestamp;

public class CloudPrintJob extends DataTransferObject implements Serializable {

	private static final long serialVersionUID = 563338706381402951L;
	
	public final static int STARTING_ENTRY_NO = 1;

	private String printName;
	private String fileName;
	private int submitID;
	private String passCode;
	/**
	 * copies starts at 1 and color at true, while duplex keeps Java's false default. None of these
	 * setters validate, so zero or negative copies are stored as given.
	 */
	private int copies = 1;
	private boolean duplex;
	private boolean color = true;
	private String pageRange;
	private String siteCode;
	private CloudPrintJobStatus status;
	private int printjobKey;
	private String urlPrint;
	/**
	 * Both timestamps are taken when the object is constructed, each from its own
	 * System.currentTimeMillis call, so they can differ by a millisecond. Their setters replace
	 * them without comparing the two.
	 */
	private Timestamp createdDate = new Timestamp(System.currentTimeMillis());
	private Timestamp lastUpdate = new Timestamp(System.currentTimeMillis());
	private String origFileName;
	private int fileSizeKB = 0;
	/**
	 * setRetry stores whatever count it is given, and nothing in this class increments it.
	 */
	private int retry = 0;
    /**
     * The host-detail fields start as null, unlike the option defaults above, and their setters
     * are the ones that apply a length limit.
     */
    private String hostIP = null;
    private String hostName = null;
    private String application = null;
 	private String build = null;
    
	public CloudPrintJob() {
		super();
	}

	public String getPrintName() {
		return printName;
	}

	public void setPrintName(String printName) {
		setModified(this.printName, printName);
		this.printName = printName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		setModified(this.fileName, fileName);
		this.fileName = fileName;
	}

	public String getPassCode() {
		return passCode;
	}

	/**
	 * The pass code is stored and returned as given, with no length check, unlike the host-detail
	 * fields.
	 */
	public void setPassCode(String passCode) {
		setModified(this.passCode, passCode);
		this.passCode = passCode;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		setModified(this.copies, copies);
		this.copies = copies;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		setModified(this.duplex, duplex);
		this.duplex = duplex;
	}

	public boolean isColor() {
		return color;
	}

	public void setColor(boolean color) {
		setModified(this.color, color);
		this.color = color;
	}

	public String getPageRange() {
		return pageRange;
	}

	public void setPageRange(String pageRange) {
		setModified(this.pageRange, pageRange);
		this.pageRange = pageRange;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		setModified(this.siteCode, siteCode);
		this.siteCode = siteCode;
	}

	public CloudPrintJobStatus getStatus() {
		return status;
	}

	public void setStatus(CloudPrintJobStatus status) {
		setModified(this.status, status);
		this.status = status;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Timestamp createdDate) {
		setModified(this.createdDate, createdDate);
		this.createdDate = createdDate;
	}

	public int getSubmitID() {
		return submitID;
	}

	public void setSubmitID(int submitID) {
		setModified(this.submitID, submitID);
		this.submitID = submitID;
	}

	public int getPrintjobKey() {
		return printjobKey;
	}

	public void setPrintjobKey(int printjobKey) {
		setModified(this.printjobKey, printjobKey);
		this.printjobKey = printjobKey;
	}

	public String getUrlPrint() {
		return urlPrint;
	}

	public void setUrlPrint(String urlPrint) {
		setModified(this.urlPrint, urlPrint);
		this.urlPrint = urlPrint;
	}

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		setModified(this.retry, retry);
		this.retry = retry;
	}

	public Timestamp getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Timestamp lastUpdate) {
		setModified(this.lastUpdate, lastUpdate);
		this.lastUpdate = lastUpdate;
	}

	public String getOrigFileName() {
		return origFileName;
	}

	public void setOrigFileName(String origFileName) {
		setModified(this.origFileName, origFileName);
		this.origFileName = origFileName;
	}

	public int getFileSizeKB() {
		return fileSizeKB;
	}

	public void setFileSizeKB(int fileSizeKB) {
		setModified(this.fileSizeKB, fileSizeKB);
		this.fileSizeKB = fileSizeKB;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		// Strings over 30 characters are cut to their first 29. For example, a 45-character host
		// name is stored as 29 characters, while one of exactly 30 is kept. Values that
		// StrUtil.isEmpty reports as empty skip the length check.
		if (!StrUtil.isEmpty(hostName) && hostName.length() > 30) {
			hostName = hostName.substring(0, 29);
		}
		// setModified runs after the cut, so it receives the shortened value rather than the raw
		// argument.
		setModified(this.hostName, hostName);
		this.hostName = hostName;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		// Same 30-to-29 cut as in setHostName: a 31-character application name loses its last two
		// characters.
		if (!StrUtil.isEmpty(application) && application.length() > 30) {
			application = application.substring(0, 29);
		}
		setModified(this.application, application);
		this.application = application;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		// Build strings follow the same rule, so a non-empty build stored through this setter is
		// at most 29 characters long.
		if (!StrUtil.isEmpty(build) && build.length() > 30) {
			build = build.substring(0, 29);
		}
		setModified(this.build, build);
		this.build = build;
	}

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		// Also cut to 29 characters when over 30. A dotted IPv4 address is at most 15 characters,
		// so it passes through unchanged.
		if (!StrUtil.isEmpty(hostIP) && hostIP.length() > 30) {
			hostIP = hostIP.substring(0, 29);
		}
		setModified(this.hostIP, hostIP);
		this.hostIP = hostIP;
	}
}
