package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action is used to sign out the current user.
 *
 */
public class SignOutAction  implements UIAction {	
	private static final Logger log = LoggerFactory.getLogger(SignOutAction.class);
	
	/**
	 * Only returns the outcome; it clears no session state.
	 */
	@Override
	public String execute() throws AppException {
			return "success";
	}
}
