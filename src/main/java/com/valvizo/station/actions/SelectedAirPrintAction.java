package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIController;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationInitialViewType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validate the activation of AirPrint command as a Mode of Operation for current session
 */
public class SelectedAirPrintAction implements UIAction {
	private static final Logger log = LoggerFactory.getLogger(SelectedAirPrintAction.class);
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * AirPrint is turned on for the session before any routing, so the flag stays set even when
	 * the user is then sent to sign in. Only a Restricted view with no user token leads to a login
	 * outcome.
	 */
	@Override
	public String execute() throws AppException {
		// enabling AirPrint for this specific session
		if(!ApplicationState.getInstance().getSession().isAirPrintEnabled()) {
			ApplicationState.getInstance().getSession().setAirPrintEnabled(true);
		}

		// indicate that the user action received
		UIController.getInstance().signalUserActivity();				

		if (ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.Restricted) 
				&& ApplicationState.getInstance().getSession().getValviZoUserToken() == null) {
			// Restricted view without a signed-in user: go to the sign-in screen first
			if (ApplicationState.getInstance().getPayStation().getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)) {
				// Card-swipe stations get the card sign-in screen; every other auth type gets the
				// standard one.
				return "success-login-card";
			} else {
				return "success-login";
			}
		} else {
			// NORMAL CASE: selected valid options, pushing job selection
			return "success";
		}
	}
}
