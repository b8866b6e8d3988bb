/*
 * Plain bean for one print job: owner, file name, numeric id, pass code, copies, duplex and color
 * flags, page range, page count, printer vendor and a PDF-only flag. It has no logic; values go in
 * through the constructor or setters and come out unchanged.
 */
package com.valvizo.connector.client.zcoreprint.data;

public class ZprintJobInfo {
    private String userName;
	private String fileName;
	private Integer jobID;
	private String passCode;
	private Integer copies;
	private Boolean duplex;
	/**
	 * Unlike the other flags this is a primitive, so a null passed to the constructor or setColor
	 * throws NullPointerException on unboxing, and isColor never returns null.
	 */
	private boolean color;
	private String pageRange;
	private Integer pageCount;
	private String printerVendor;
	private Boolean pdfOnly;

	public ZprintJobInfo(String userName, String fileName, Integer jobID, String passCode, Integer copies, Boolean duplex, Boolean color, String pageRange, Integer pageCount, String printerVendor, Boolean pdfOnly) {
        this.userName = userName;
        this.fileName = fileName;
		this.jobID = jobID;
		this.passCode = passCode;
		this.copies = copies;
		this.duplex = duplex;
		this.color = color;
		this.pageRange = pageRange;
		this.pageCount = pageCount;
        this.printerVendor = printerVendor;
        this.pdfOnly = pdfOnly;
	}

	public ZprintJobInfo(){
        // Defaults: one copy, duplex, color and PDF-only on, page range "none" and page count 0,
        // while user, file, job id, pass code and vendor stay null.
        this(null, null, null, null, 1, true, true, "none", 0, null, true);
	}

    public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getJobID() {
		return this.jobID;
	}

	public void setJobID(Integer jobID) {
		this.jobID = jobID;
	}

	public String getPassCode() {
		return this.passCode;
	}

	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}

	public Integer getCopies() {
		return this.copies;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}

	/**
	 * Returns the wrapper, so it may be null if set that way; unboxing it in a condition would
	 * then throw.
	 */
	public Boolean isDuplex() {
		return this.duplex;
	}

	public void setDuplex(Boolean duplex) {
		this.duplex = duplex;
	}

	public Boolean isColor() {
		return this.color;
	}

	public void setColor(Boolean color) {
		this.color = color;
	}

	public String getPageRange() {
		return this.pageRange;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public Integer getPageCount() {
		return this.pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

    public String getPrinterVendor() {
        return printerVendor;
    }

    public void setPrinterVendor(String printerVendor) {
        this.printerVendor = printerVendor;
    }

    public Boolean isPDFOnly() { return this.pdfOnly; }

    public void setPdfOnly(Boolean pdfOnly) { this.pdfOnly = pdfOnly; }
}
