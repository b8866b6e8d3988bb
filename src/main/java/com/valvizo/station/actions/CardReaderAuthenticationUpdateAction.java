/*
 * UI action that records the card reader status as true on each execute and returns "success";
 * callers read the status through the getter.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderAuthenticationUpdateAction implements UIAction {
	
	private static final Logger log = LoggerFactory.getLogger(CardReaderAuthenticationUpdateAction.class);
	/**
	 * Key name matching the cardReaderStatus property exposed by the getter.
	 */
	public static final String CardReaderStatusKey = "cardReaderStatus";
	/**
	 * Stays null until execute has run at least once.
	 */
	private Boolean cardReaderStatus;

	public Boolean getCardReaderStatus() {
		return cardReaderStatus;
	}
	
	public String execute() throws AppException {
		cardReaderStatus = true;
		return "success";
	}
}
