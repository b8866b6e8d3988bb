package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.framework.UIAction;
import com.valvizo.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class performs the necessary operation to re-establish communication with the GTX server, when connectivity has
 * been lost.
 */
public class ReconnectStationAction
    implements UIAction
{

    /**
     * Class level logger.
     */
    private static final Logger log = LoggerFactory.getLogger( ReconnectStationAction.class );

    /**
     * If an error occurs, we want to set and display the string value of the error message.
     */
    private String errorMessage;

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public void setErrorMessage( final String errorMessage )
    {
        this.errorMessage = errorMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute()
        throws AppException
    {
        // We have been disconnected from the GTX Server, so we should reflect this in the ApplicationState.
        ApplicationState.getInstance().setRegistered( false );

        // Display an error message.
        if ( StrUtil.isEmpty( this.errorMessage )
        || this.errorMessage.startsWith( "Unable to connect with the GTX server. Please wait " +
                                         "for connectivity to be re-established. If this problem persists, " +
                                         "please contact your System Administrator." ) )
        {
            // The base message is rebuilt when the current text is empty or already starts with
            // it, so repeated reconnects do not keep nesting the earlier detail.
            this.errorMessage =
                "Unable to connect with the GTX server. Please wait for connectivity to be re-established. " +
                    "If this problem persists, please contact your System Administrator.";
        }
        else
        {
            // Any other earlier error is kept as small-print detail under the generic message,
            // which is assumed to be shown as HTML.
            this.errorMessage = "Unable to connect with the GTX server. " +
            "Please wait for connectivity to be re-established. " +
                "If this problem persists, please contact your System Administrator.<br><br>" +
                "<font size='-1'>" + this.errorMessage + "</font>";
        }

        // This returns "success" even though the station stays unregistered; the outcome is only
        // the message to display.
        return "success";
    }
}
