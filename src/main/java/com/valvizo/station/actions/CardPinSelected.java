/*
 * UI action whose execute always returns "success"; its username, card-swipe flag and PIN fields
 * do not affect that outcome.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardPinSelected implements UIAction {
	
	private static final Logger log = LoggerFactory.getLogger(CardPinSelected.class);	
	private 	String 		username;
	private 	Boolean 	cardSwipe = false;
	private 	String 		cardPin = "";
	
	public String execute() throws AppException {		
		 return "success";
	}

}
