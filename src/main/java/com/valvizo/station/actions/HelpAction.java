package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpAction implements UIAction {
	
	private static final Logger log = LoggerFactory.getLogger(HelpAction.class);
	
	/**
	 * Performs no work and always returns the "success" outcome.
	 */
	public String execute() throws AppException {
		return "success";
	}
}
