/*
 * Puts the station into admin mode. The session is reset first, so nothing from an earlier user
 * carries over, and then the admin flag is set and "input" is returned.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationAdminAction implements UIAction
{
	private static final Logger	log	= LoggerFactory.getLogger(StationAdminAction.class);

	@Override
	public String execute() throws AppException
	{
		final ApplicationState applicationState = ApplicationState.getInstance();
		applicationState.getSession().resetSession();
		applicationState.getSession().setAdmin(true);
		return "input";
	}
}
