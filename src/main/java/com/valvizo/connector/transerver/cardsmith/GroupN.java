/*
 * Market-specific data group with qualifier 'N' that carries one transaction timestamp, returned
 * by both the date and the time getters.
 */
package com.valvizo.connector.transerver.cardsmith;

import java.sql.Timestamp;

public class GroupN extends MarketSpecificData {

	private Timestamp transactionDateTime;

	public GroupN() {
		super('N');
	}	
	public Timestamp getTransactionDate() {
		return transactionDateTime;
	}
	/**
	 * Returns the same stored timestamp as getTransactionDate; no date or time part is split out
	 * here.
	 */
	public Timestamp getTransactionTime() {
		return transactionDateTime;
	}
	public void setTransactionDateTime(Timestamp transactionDateTime) {
		this.transactionDateTime = transactionDateTime;
	}
}
