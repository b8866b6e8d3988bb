package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the ApplicationState to override release mode.
 */
public class ReleaseModeOverrideAction
    implements UIAction
{
    /**
     * Class level logger.
     */
    private static final Logger log = LoggerFactory.getLogger( ReleaseModeOverrideAction.class );

    /**
     * If an error occurs, we want to set and display the string value of the error message.
     */
    private String errorMessage;

    /**
     * When the action finishes loading successfully, we want to display information about the override.
     */
    private String resultMessage;

    /**
     * This is the value submitted by the view.
     */
    private String overrideTime;

    public void setOverrideTime( final String overrideTime )
    {
        this.overrideTime = overrideTime;
    }

    public String getOverrideTime()
    {
        return this.overrideTime;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * The main execution method of the action class.
     */
    @Override
    public String execute()
        throws AppException
    {
        try
        {
            // A missing or non-numeric value throws and is reported through the catch block as
            // "error"; zero turns the override off.
            int overrideMinutes = Integer.parseInt( this.overrideTime );

            // The override is stored in seconds, for example 15 minutes becomes 900; negative
            // values are accepted as given.
            ApplicationState.getInstance().setReleaseModeOverride( overrideMinutes * 60 );

            if ( overrideMinutes == 0 )
            {
                this.resultMessage = "Release Mode Override disabled.";
            }
            else
            {
                this.resultMessage = "Station will be in Release Mode for the next " + overrideMinutes + " minutes.";
            }

            return "success";
        }
        catch ( Exception ex )
        {
            this.errorMessage = "Unable to perform Release Mode Override: " + ex.getMessage();
            ReleaseModeOverrideAction.log.info( this.errorMessage, ex );
            return "error";
        }
    }
}
