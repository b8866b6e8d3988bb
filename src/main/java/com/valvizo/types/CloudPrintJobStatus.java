/*
 * Enumerates the processing states of a cloud print job as twenty-nine statuses with ids 0 through
 * 28 and readable descriptions. Each instance registers itself in an id-keyed map when its
 * constant is initialized, so find can turn a stored id back into a status and
 * getTranTypeCollection can list them all. Equality and hashing use the id alone.
 */
package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudPrintJobStatus implements Serializable {

	private static final long serialVersionUID = -8266657272371776556L;

	/**
	 * Declared above the constructor and the constants so it exists when they run. The size hint
	 * of 20 is only a starting capacity, and the map grows to hold all 29 entries.
	 */
	private static final Map<Integer, CloudPrintJobStatus> keyToTypeMap = new HashMap<Integer, CloudPrintJobStatus>(
			20);

	/**
	 * Stored boxed; getId unboxes it, and hashCode returns the Integer's hash, which is its int
	 * value.
	 */
	private Integer id;
	private String description;

	private CloudPrintJobStatus(int id, String desc) {
		this.id = id;
		this.description = desc;
		keyToTypeMap.put(id, this);
	}

	/**
	 * Ids 0 to 2 carry the descriptions of in-progress and ready states.
	 */
	public static final CloudPrintJobStatus NEW = new CloudPrintJobStatus(0,
			"Processing");
	public static final CloudPrintJobStatus PRE_PROCESSED = new CloudPrintJobStatus(
			1, "Started processing");
	public static final CloudPrintJobStatus READY = new CloudPrintJobStatus(2,
			"Ready");
	/**
	 * Ids 3 to 6 carry rejection and failure descriptions; id 6 is described as a
	 * password-protected file.
	 */
	public static final CloudPrintJobStatus REJECTED_USER = new CloudPrintJobStatus(
			3, "Rejected for invalid user");
	public static final CloudPrintJobStatus REJECTED_LARGEFILE = new CloudPrintJobStatus(
			4, "Rejected for file size");
	public static final CloudPrintJobStatus REJECTED_EXCEPTION = new CloudPrintJobStatus(5,
			"Exception processing file");
	public static final CloudPrintJobStatus REJECTED_UNSUPPORTED = new CloudPrintJobStatus(6,
			"Password Protected File");
	/**
	 * Descriptions do not tell statuses apart reliably: ids 0, 7 and 11 all read as processing
	 * text, so callers should compare statuses or ids, never descriptions.
	 */
	public static final CloudPrintJobStatus WAITING_FOR_PRINTNAME = new CloudPrintJobStatus(
			7, "Processing...");
	public static final CloudPrintJobStatus NEW_URL_PRINTING = new CloudPrintJobStatus(
			8, "New URL Printing");
	public static final CloudPrintJobStatus MISSING_PDF_TO_PRINTER = new CloudPrintJobStatus(
			9, "Missing pdf to printer");
	public static final CloudPrintJobStatus FILE_NOT_FOUND = new CloudPrintJobStatus(
			10, "File not found");
	public static final CloudPrintJobStatus PRINT_OPTION_PRINTNAME = new CloudPrintJobStatus(
			11, "Processing request");
	public static final CloudPrintJobStatus URL_NOT_SAVED = new CloudPrintJobStatus(
			12, "URL not saved");
	public static final CloudPrintJobStatus URL_EXCEPTION = new CloudPrintJobStatus(
			13, "Exception with URL");
	public static final CloudPrintJobStatus ONENOTE_BAD_DRIVER = new CloudPrintJobStatus(
			14, "Exception OneNote");
	public static final CloudPrintJobStatus MISSING_SITECODE = new CloudPrintJobStatus(
			15, "Missing SiteCode");
	public static final CloudPrintJobStatus MISSING_MOBILE_QUEUE = new CloudPrintJobStatus(
			16, "Missing Mobile Queue");
	public static final CloudPrintJobStatus PRINT_SERVER_NOT_FOUND = new CloudPrintJobStatus(
			17, "Print Server not found");
	public static final CloudPrintJobStatus PRINT_QUEUE_NOT_FOUND = new CloudPrintJobStatus(
			18, "Print Queue not found");
	public static final CloudPrintJobStatus TIME_EXPIRED = new CloudPrintJobStatus(
			19, "Time Expired");
	public static final CloudPrintJobStatus INVALID_URL = new CloudPrintJobStatus(
			20, "Invalid URL");
	public static final CloudPrintJobStatus EMPTY_FILE = new CloudPrintJobStatus(
			21, "Empty File");
	public static final CloudPrintJobStatus PENDING_PAYMENT = new CloudPrintJobStatus(
			22, "Pending Payments");
	public static final CloudPrintJobStatus PDF_DOCUMENT = new CloudPrintJobStatus(
			23, "PDF Document");
	public static final CloudPrintJobStatus CONVERTING_DOCUMENT_TO_PDF = new CloudPrintJobStatus(
			24, "Converting document to PDF");
	public static final CloudPrintJobStatus CONVERTING_DOCUMENT_TO_PDF_TIMEOUT = new CloudPrintJobStatus(
			25, "Converting document to PDF Timeout");
	public static final CloudPrintJobStatus DOWNLOAD_TIME_EXPIRED = new CloudPrintJobStatus(
			26, "Download time expired");
	/**
	 * Ids 27 and 28 describe holds. The next new status would take id 29, and reusing an id would
	 * replace the earlier entry in the map.
	 */
	public static final CloudPrintJobStatus HOLD_FOR_PAYMENT = new CloudPrintJobStatus(
			27, "Payment hold");
	public static final CloudPrintJobStatus HOLD_UNTIL_RELEASE = new CloudPrintJobStatus(
			28, "Hold until release");

	/**
	 * Any id outside 0 to 28 returns null, e.g. find(29).
	 */
	public static final CloudPrintJobStatus find(int id) {
		return keyToTypeMap.get(id);
	}

	/**
	 * Returns a read-only snapshot in HashMap iteration order.
	 */
	public static List<CloudPrintJobStatus> getTranTypeCollection() {
		return Collections
				.unmodifiableList(new ArrayList<CloudPrintJobStatus>(
						keyToTypeMap.values()));
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) { // performance optimization
			return true;
		} else if (that instanceof CloudPrintJobStatus) {
			return this.hashCode() == that.hashCode();
		} else {
			return false;
		}
	}

}
