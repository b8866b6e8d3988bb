package com.valvizo.extended;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the status of a job release: counts of released, denied and paid jobs, an optional error message and the
 * printers that jobs were released to.
 */
public class ReleaseStatus implements Serializable {

	private static final long serialVersionUID = -9122988057058387359L;

	/**
	 * Keyed by printer name, so adding the same printer again replaces its status. HashMap order
	 * makes the message order arbitrary.
	 */
	private Map<String /*printer name*/, PrintQueueStatus> printerNameToQueueStatusMap = new HashMap<String, PrintQueueStatus>();

	private String errorMessage = null;

	/**
	 * Number of jobs that were actually released.
	 */
	private int releasedCount = 0;
	private int deniedCount = 0;
	private int paidCount = 0;
	/**
	 * False until a caller marks that jobs were redirected.
	 */
	private boolean hasRedirectedJobs = false;

	/**
	 * returns number of released jobs.
	 */
	public int getReleasedCount() {
		return releasedCount;
	}

	/**
	 * set number of released jobs
	 */
	public void setReleasedCount(int releasedCount) {
		this.releasedCount = releasedCount;
	}

	/**
	 * add number of released jobs to existing stored number.
	 * 
	 * @param releasedCount
	 */
	public void addToReleasedCount(int releasedCount) {
		this.releasedCount += releasedCount;
	}

	public void setPaidCount(int count) {
		paidCount = count;
	}

	public int getPaidCount() {
		return paidCount;
	}

	public void setDeniedCount(int deniedCount) {
		this.deniedCount = deniedCount;
	}

	public void addToDeniedCount(int deniedCount) {
		this.deniedCount += deniedCount;
	}

	public boolean hasDeniedJobs() {
		// Any nonzero count counts as denied, including a negative total from addToDeniedCount.
		return deniedCount != 0;
	}

	public boolean hasRedirectedJobs() {
		return hasRedirectedJobs;
	}

	public void setHasRedirectedJobs(boolean hasRedirectedJobs) {
		this.hasRedirectedJobs = hasRedirectedJobs;
	}

	/**
	 * Indicates an error during the release. If this is null then no error has occurred.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * printerName -> Queue status for the queues that jobs were released to
	 * 
	 * @param printerName
	 * @param printQueueStatus
	 */
	public void addUsedPrinter(String printerName, PrintQueueStatus printQueueStatus) {
		printerNameToQueueStatusMap.put(printerName, printQueueStatus);
	}

	/**
	 * Returns the names of the printers that jobs were released to, each followed by its wait time in parentheses.
	 * Returns an empty string if no jobs were released. Example: "Black and White (wait) and Color (wait)"
	 */
	public String getPrinterNamesAsMsg() {
		final StringBuilder printerNames = new StringBuilder();

		// Printer names are only listed when at least one job was released, even if printers were
		// recorded.
		if (releasedCount > 0) {
			Iterator<String> iter = printerNameToQueueStatusMap.keySet().iterator();
			int counter = 0;
			while (iter.hasNext()) {
				String key = iter.next();
				final PrintQueueStatus queueStatus = printerNameToQueueStatusMap.get(key);
				counter++;
				// The first name has no separator, the last gets " and ", and the rest get ", ".
				// Three printers give "A (w), B (w) and C (w)".
				if (printerNames.length() == 0) {
					printerNames.append(key);
				} else if (counter == printerNameToQueueStatusMap.size()) {
					printerNames.append(" and ").append(key);
				} else {
					printerNames.append(", ").append(key);
				}

				// Assumes every stored status is non-null; a null value would throw here.
				printerNames.append(" (").append(queueStatus.getWaitTimeForDisplay()).append(')');
			}
		}
		return printerNames.toString();
	}
}
