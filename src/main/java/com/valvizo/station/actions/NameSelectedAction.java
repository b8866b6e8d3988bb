/*
 * Picks the screen after a name is chosen. Only the Restricted and UserNames views can require
 * login. A missing user token then sends the user to card login when the station uses card-swipe
 * authentication, and to regular login otherwise. Every other case returns "success".
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.PayStation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked by the UI framework attached to a GUI event.
 * Do not instantiate directly.
 */
public class NameSelectedAction implements UIAction {
    private static final Logger log = LoggerFactory.getLogger(NameSelectedAction.class);

    /**
     * Executes the action and returns its result code.
     */
    @Override
    public String execute() throws AppException {
        PayStation payStation = ApplicationState.getInstance().getPayStation();
        if (!payStation.getInitialView().equals(StationInitialViewType.Restricted) &&
                !payStation.getInitialView().equals(StationInitialViewType.UserNames)) {
            return "success";
        } else if (ApplicationState.getInstance().getSession().getValviZoUserToken() == null) {
            if( payStation.getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)){
                return "success-login-card";
            } else {
                return "success-login";
            }
        } else {
            return "success";
        }
    }
}
