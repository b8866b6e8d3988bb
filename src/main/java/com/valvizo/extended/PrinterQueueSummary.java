/*
 * Carries print statistics for one queue at one point in time: counts of pages submitted, printed,
 * expired and discarded, the revenue they produced and the queue name, each set and read through
 * plain accessors.
 */
package com.valvizo.extended;

import com.valvizo.value.DataTransferObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class PrinterQueueSummary extends DataTransferObject implements
		Serializable {

	public static final String clearTitle = "[No Title]";

	private static final long serialVersionUID = 508222744847462306L;

	/**
	 * Held as java.sql.Timestamp, so the time point keeps sub-second precision and maps directly
	 * to a database timestamp column.
	 */
	private Timestamp timePoint;

	private int pagesSubmitted;

	private int pagesPrinted;

	private int pagesExpired;

	private int pagesDiscarded;

	private Price printRevenue;

	/**
	 * The field name starts with a capital letter, but its accessors are getQueueName and
	 * setQueueName, so bean-style tools see the property as queueName.
	 */
	private String QueueName;

	/**
	 * @return the timePoint
	 */
	public Timestamp getTimePoint() {
		return timePoint;
	}

	/**
	 * @param timePoint
	 *            the timePoint to set
	 */
	public void setTimePoint(Timestamp timePoint) {
		this.timePoint = timePoint;
	}

	public int getPagesSubmitted() {
		return pagesSubmitted;
	}

	public void setPagesSubmitted(int pagesSubmitted) {
		this.pagesSubmitted = pagesSubmitted;
	}

	public int getPagesPrinted() {
		return pagesPrinted;
	}

	public void setPagesPrinted(int pagesPrinted) {
		this.pagesPrinted = pagesPrinted;
	}

	public int getPagesExpired() {
		return pagesExpired;
	}

	public void setPagesExpired(int pagesExpired) {
		this.pagesExpired = pagesExpired;
	}

	public int getPagesDiscarded() {
		return pagesDiscarded;
	}

	public void setPagesDiscarded(int pagesDiscarded) {
		this.pagesDiscarded = pagesDiscarded;
	}

	public Price getPrintRevenue() {
		return printRevenue;
	}

	public void setPrintRevenue(Price printRevenue) {
		this.printRevenue = printRevenue;
	}

	/**
	 * @return the queueName
	 */
	public String getQueueName() {
		return QueueName;
	}

	/**
	 * @param queueName
	 *            the queueName to set
	 */
	public void setQueueName(String queueName) {
		QueueName = queueName;
	}
}
