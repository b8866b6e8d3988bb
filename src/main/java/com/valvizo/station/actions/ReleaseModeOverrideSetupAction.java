package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action initializes the Release Mode Override screen.
 */
public class ReleaseModeOverrideSetupAction
    implements UIAction
{
    /**
     * Class level logger.
     */
    private static final Logger log = LoggerFactory.getLogger( ReleaseModeOverrideSetupAction.class );

    /**
     * If an error occurs, we want to set and display the string value of the error message.
     */
    private String errorMessage;

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * This only checks access: administrators always get in, and any session gets in while the
     * station is in demo mode.
     */
    @Override
    public String execute()
        throws AppException
    {
        // Only an administrator, or any user while in demo mode, may perform this action.
        if ( ApplicationState.getInstance().getSession().isAdmin() || ApplicationState.getInstance().isDemoMode() )
        {
            return "success";
        }
        else
        {
            this.errorMessage = "Insufficient permissions.";
            return "error";
        }
    }
}
