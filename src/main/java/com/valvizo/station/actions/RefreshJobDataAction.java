/*
 * Refreshes the station's name selection list held in ApplicationState and picks its source from
 * the pay station's initial view. Machine names or user names come from the GTX server, while the
 * sign-in view uses only the current session's own selection. Unregistered stations and server
 * timeouts return "success" and leave the stored list unchanged. Other connection failures return
 * "error-connection", anything else returns "error", and errorMessage is set in both cases.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches a new list of Job Listing from the GTX Server and stores it in ApplicationState.
 */
public class RefreshJobDataAction
    implements UIAction
{
    /**
     * Class level logger.
     */
    private static final Logger log = LoggerFactory.getLogger( RefreshJobDataAction.class );

    private String errorMessage;

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String execute()
        throws AppException
    {
        ApplicationState applicationState = ApplicationState.getInstance();

        // Without registration nothing is fetched, so the stored list is kept and the call still
        // reports success.
        if ( !applicationState.isRegistered() )
        {
            return "success";
        }

        PayStation payStation = applicationState.getPayStation();

        StationSession session = applicationState.getSession();

        List<NameSelection> nameList = new ArrayList<NameSelection>();

        try
        {
            if ( payStation.getInitialView().equals( StationInitialViewType.MachineNames ) )
            {
                nameList =
                    StationToGTXClientBean.getInstance().getPrintJobMachineNameSelectionList(
                        payStation.getKey(),
                        applicationState.getPayPoint().isRequireClient(),
                        false );

            }
            else if ( payStation.getInitialView().equals( StationInitialViewType.SignIn ) )
            {
                // In the sign-in view the list holds at most the logged-in session's own
                // selection; when no one is logged in it stays empty and replaces the stored list.
                if ( session.isLoggedIn() && session.getNameSelection() != null )
                {
                    nameList.add( session.getNameSelection() );
                }
            }
            else
            {
                // Every other initial view loads the user name list, including user names and
                // restricted.
                nameList =
                    StationToGTXClientBean.getInstance().getPrintJobUserNameSelectionList(
                        payStation.getKey(),
                        applicationState.getPayPoint().isRequireClient(),
                        false );
            }

            // The list is stored only when a branch completes without throwing.
            applicationState.setNameList( nameList );

            return "success";
        }
        catch ( IOException ex )
        {
            // A timeout is treated as success and keeps the previous name list.
            if ( "Timeout occurred".equals( ex.getMessage() ) )
            {
                return "success";
            }
            else
            {
                // Other connection errors are reported to the caller but are not logged here.
                this.errorMessage = "Unable to load user list: " + ex.getMessage();
                return "error-connection";
            }
        }
        catch ( Exception ex )
        {
            // Any other failure is logged with its stack trace, and the stored list keeps its
            // previous contents.
            this.errorMessage = "Unable to load user list: " + ex.getMessage();
            RefreshJobDataAction.log.error( this.errorMessage, ex );
            return "error";
        }
    }
}
