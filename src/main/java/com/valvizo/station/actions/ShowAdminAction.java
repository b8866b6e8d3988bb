/*
 * Returns "success" unconditionally, with no checks or session changes, so the caller's mapping
 * for that outcome decides which screen follows.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the Administration menu.
 *
 */
public class ShowAdminAction implements UIAction {
	private static final Logger log = LoggerFactory.getLogger(ShowAdminAction.class);

	@Override
	public String execute() throws AppException {
		return "success";
	}
}
