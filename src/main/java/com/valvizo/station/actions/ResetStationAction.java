package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.Account;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reset the current session to the defaults.  
 * 
 */
public class ResetStationAction implements UIAction {
	private static final Logger log = LoggerFactory.getLogger(ResetStationAction.class);
	/**
	 * Written only on the "error" returns and never cleared, so it can still hold text from an
	 * earlier run.
	 */
	private String errorMessage;

	/**
	 * Return an error message if the action did not complete successfully.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String execute() throws AppException {
		if ((!ApplicationState.getInstance().isRegistered()) || (!ApplicationState.getInstance().isConfigured())) {
			// Show an error screen if we are not registered and configured.
			// The error is probably a connection error during startup.
			return "reconnect";
		} else {
			PayStation paystation = ApplicationState.getInstance().getPayStation();
			StationInitialViewType initialView = paystation.getInitialView();
			ApplicationState.getInstance().getPayPoint();
			StationSession session = ApplicationState.getInstance().getSession();

			// Auto-discard the AirPrint jobs left over from this session
			if (session.isAirPrintEnabled() && paystation.isAutoDiscardAirPrintJobs()) {
				try {
					// Only jobs held under the AirPrint user name since this session's AirPrint
					// start time are fetched, so older AirPrint jobs are left alone.
					List<PrintJobExtended> printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(paystation.getKey(), 
							new NameSelection(SearchNameType.AirPrint, ApplicationState.getInstance().getAirPrintJobUserName(), ""), session.getAirPrintSessionStart());
					// Build up a list of the AirPrint jobs to discard
					DequeueJobsContext dequeueJobsContext = new DequeueJobsContext();
					// Discard is set on the context and on every job key; an empty job list still
					// goes through the dequeue and discard calls.
					dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Discard);
					for (PrintJobExtended printJob : printJobList) {
						dequeueJobsContext.add(DequeueActionType.Discard, printJob.getKey());
					}
					// Jobs are dequeued and archived first with no account key, and only then
					// discarded.
					StationToGTXClientBean.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, paystation.getKey(), Account.NO_ACCOUNT_KEY);
					// Now discard jobs after processing payments
					StationToGTXClientBean.getInstance().discardJobs(printJobList);
					// NOTE: discard status changed within session, not needed anymore at this point
					session.setDiscard(false);					
				}
				catch (IOException ioe) {
					// Both failure paths still reset the session before returning, so the next
					// user never inherits it; the discard flag keeps its value.
					session.resetSession();
					return "reconnect";
				}
				catch (Exception e) {
					session.resetSession();
					errorMessage = "Error during AirPrint Auto-discard process. " + e.getMessage();
					return "error";
				}
			}
			
			// The reset comes after the auto-discard because that step reads the session's
			// AirPrint flag and start time.
			session.resetSession();
			ApplicationState.getInstance().updateReleaseModeOverride();

			// Eject any cards and pause polling on the card reader.
			try {
				// Card-reader failures are only logged; the reset still goes on to choose the
				// initial screen.
				ApplicationState.getInstance().getCardReaderManager().ejectAllCards();
				if (ApplicationState.getInstance().getCardReaderManager().isPolling()) {
					ApplicationState.getInstance().getCardReaderManager().pausePolling();
				}
			} catch (Exception e) {
				log.error("Error ejecting cards.", e);
			}

			try {
				// Sign-in returns "success-login-card" for card-swipe authentication and
				// "success-login" otherwise; the three list views return plain "success".
				if (initialView.equals(StationInitialViewType.SignIn)) {
					if (ApplicationState.getInstance().getPayStation().getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)) {
						return "success-login-card";
					} else {
						return "success-login";
					}
				} else if (initialView.equals(StationInitialViewType.UserNames) || initialView.equals(StationInitialViewType.MachineNames) || initialView.equals(StationInitialViewType.Restricted)) {
					return "success";
				} else {
					// Unknown initial view, default to SignIn ...
					log.error("Unknown initial view [" + initialView + ']');
					// Same card-swipe rule as the sign-in branch, with the test inverted.
					if (!ApplicationState.getInstance().getPayStation().getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)) {
						return "success-login";
					} else {
						return "success-login-card";
					}
				}
			} catch (Exception e) {
				errorMessage = "Unable to load initial view: " + e.getMessage();
				log.error(errorMessage, e);
				return "error";
			}
		}
	}
}
