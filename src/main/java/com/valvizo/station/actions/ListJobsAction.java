/*
 * Loads the print job list for the session's current name selection from the server and stores it
 * in the session, returning an outcome string. On AirPrint stations with AirPrint enabled in the
 * session, the query uses the AirPrint job user name and the session's AirPrint start instead of
 * the selection. Depending on the station's initial view, release-code setting and the selection
 * type, password-protected jobs are then kept only if they match the logged-in user's password or
 * a release code entered in the session. RPC and IO errors return "error-connection", other errors
 * return "error", and errorMessage holds the detail.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.security.crypto.RC4;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get the print job list from the server
 *
 */
public class ListJobsAction implements UIAction {

    private static final Logger log = LoggerFactory.getLogger(ListJobsAction.class);
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Synchronized on the action instance, so concurrent calls on the same instance do not
     * interleave their session updates.
     */
    @Override
    synchronized public String execute() throws AppException {
        try {
            PayStation payStation = ApplicationState.getInstance().getPayStation();
            StationSession session = ApplicationState.getInstance().getSession();
            // Get Name Selection
            NameSelection nameSelection = session.getNameSelection();
            // Without a selection there is nothing to query, so the action stops before any server
            // call.
            if (nameSelection == null) {
                errorMessage = "An name has not been selected";
                return "error";
            }
            List<PrintJobExtended> newPrintJobList = getPrintJobsFromDB(payStation, session, nameSelection);
            // Store the job list in the session
            if (newPrintJobList != null) {
                session.setPrintJobList(newPrintJobList);
            } else {
                session.getPrintJobList().clear();
            }
            return "success";
        } catch (XmlRpcException ex) {
            errorMessage = "An RPC error occurred trying to get the print job list: " + ex.getMessage();
            return "error-connection";
        } catch (IOException ex) {
            errorMessage = "An IO error occurred trying to get the print job list: " + ex.getMessage();
            return "error-connection";
        } catch (Exception ex) {
            errorMessage = "An error occurred trying to get the print job list: " + ex.getMessage();
            return "error";
        }
    }

    /**
     * Static so it can be called without an action instance; it returns either the filtered copy
     * or, when no filtering applies, the server's list itself.
     */
    public static List<PrintJobExtended> getPrintJobsFromDB(PayStation payStation, StationSession session,
            NameSelection nameSelection)
            throws IOException, XmlRpcException {
        List<PrintJobExtended> newPrintJobList = new ArrayList<PrintJobExtended>();
        List<PrintJobExtended> printJobList = null;
        // AirPrint needs both the station capability and the session flag; otherwise the normal
        // name selection is used.
        if (payStation.isAirPrintStation() && session.isAirPrintEnabled()) {
            printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(payStation.getKey(), 
	             		new NameSelection(SearchNameType.AirPrint, ApplicationState.getInstance().getAirPrintJobUserName(), ""), session.getAirPrintSessionStart());
        } else {
        	printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(payStation.getKey(), nameSelection);
        }
        
        // Filtering applies when the initial view is SignIn, or when release codes are required
        // and either the initial view is neither MachineNames nor UserNames or the selection is a
        // MobileService or MobileUser type; in all other cases the list is returned unfiltered.
        if (payStation.getInitialView().equals(StationInitialViewType.SignIn) ||
        		(payStation.isReleaseCodeRequired() &&
        		(!(payStation.getInitialView().equals(StationInitialViewType.MachineNames) ||
        			  payStation.getInitialView().equals(StationInitialViewType.UserNames)) ||
        				nameSelection.getNameType().equals(SearchNameType.MobileService) ||
        				nameSelection.getNameType().equals(SearchNameType.MobileUser)))) {
        	for (PrintJobExtended printJob:printJobList) {
				// Jobs with a null or empty password are always kept.
				if (printJob.getPasswd() != null && !printJob.getPasswd().isEmpty()) {
					if (session.getValviZoUserToken() != null &&
							session.getValviZoUserToken().getValviZoUser() != null) {
						String password = session.getValviZoUserToken().getValviZoUser().getPassword();
						// The stored job password is decoded with the configured encryption key,
						// hashed, and compared with the user's stored password value; the job is
						// kept only on a match.
						if (MD5Base64.encode(RC4.decode(printJob.getPasswd(), SystemProperties.getInstance().getSm7EncryptionKey())).equals(password)) {
							newPrintJobList.add(printJob);
						}
					}
					else {
						// Without a logged-in user, the job is kept only if its password was
						// recorded as an entered release code in the session.
						if (session.isReleaseCodeEntered(printJob.getPasswd())) {
							newPrintJobList.add(printJob);
						}
					}
				}
				else {
					newPrintJobList.add(printJob);
				}				
			}
        }
        else {
        	newPrintJobList = printJobList;
        }
        return newPrintJobList;
    }
}
