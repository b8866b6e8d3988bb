/*
 * Links a mobile service email address to the station session. After checking that the address is
 * present and well formed, it asks the server for the address's link record and rejects it if it
 * is already tied to an account other than the default system account. For a logged-in user,
 * pending mobile jobs are claimed for that account. Either way, the link is stored in the session,
 * release codes for the linked jobs are recorded, and the outcome chooses whether the UI goes to a
 * login screen (card or standard) or continues. Failures in either server call return
 * "error-connection".
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.SearchNameType;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Account;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkMobileUserAction implements UIAction {
	
	private static final Logger log = LoggerFactory.getLogger(LinkMobileUserAction.class);
	
	/**
	 * Set only on the two "error-connection" paths.
	 */
	private 	String 		errorMessage;
	/**
	 * Message shown to the user for the invalid-code outcome and the successful link outcome.
	 */
	private 	String 		incomingMessage;
	/**
	 * Set by the UI before execute; null or empty returns "blank-code".
	 */
	private 	String 		mobileUsername;
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getIncomingMessage() {
		return incomingMessage;
	}

	public String getMobileUsername() {
		return mobileUsername;
	}

	public void setMobileUsername(String mobileUsername) {
		this.mobileUsername = mobileUsername;
	}

	public String execute() throws AppException {

		// Check if login has not occurred and NameSelection does not exist, if so, set
		StationSession session = ApplicationState.getInstance().getSession();
		// A guest with no name selection gets an Unknown selection and an emptied job list, so
		// jobs from an earlier selection are not shown.
		if (session.getNameSelection() == null) {					
			session.setNameSelection(new NameSelection(SearchNameType.Unknown, "Unknown", ""));
			session.getPrintJobList().clear();
		}
		NameSelection nameSelection = session.getNameSelection();
		if (mobileUsername == null || mobileUsername.isEmpty()) {
			return "blank-code";
		}			
		// Format check only; whether the address exists is not checked here.
		if (!InputCheck.isValidEmailAddress(mobileUsername)) {
			incomingMessage = "Mobile service eMail address entered is not a valid email address.";
			return "invalid-code";
		}
		MobileUserLink mobileUserLink = null;		
		try {
			// ...Get association linking ValviZo and mobile user
			mobileUserLink = StationToGTXClientBean.getInstance().getOrCreateMobileUserLink(mobileUsername);
			// ...Reject if the mobile user is already linked to an account other than the default system account
			if (mobileUserLink.getAccountKey() != Account.DEFAULT_SYSTEM_ACCOUNT_KEY) {
				// Any account key other than the default system account means the address is
				// taken; the message differs only in whose account it is.
				if (session.isLoggedIn()) {
					if (mobileUserLink.getAccountKey() != session.getValviZoUserToken().getValviZoUser().getKey()) {
						incomingMessage = "Mobile service eMail address already linked to another account.";							
					}
					else {
						incomingMessage = "Mobile service eMail address already linked to your account.";
					}
				}
				else {
					incomingMessage = "Mobile service eMail address already linked to an account.";						
				}
				return "invalid-code";
			}
			// CRLF separates the link line from the job-claim line shown below it.
			String message = "Linked eMail for mobile service to your account.\r\n";
			if (session.isLoggedIn()) {												
				// ...Get jobs associated to the user and change the association to the current account key
				int countClaimed = StationToGTXClientBean.getInstance().updatePrintJobMobileUserLink(mobileUserLink, session.getValviZoUserToken().getValviZoUser());
				// Example: a count of 3 gives "3 mobile jobs were claimed."; 0 or less gives the
				// no-pending-jobs text.
				if (countClaimed == 1) {
					message += "A mobile job was claimed.";						
				}
				else if (countClaimed > 1) {	
					message += countClaimed + " mobile jobs were claimed.";					
				}
				else {
					message += "No pending mobile jobs were found.";						
				}					
				// Updates only the local link object so the session copy shows the user's account
				// key.
				mobileUserLink.setAccountKey(session.getValviZoUserToken().getValviZoUser().getKey());
			}
			// For a guest the link is stored with its account key unchanged, and the flag marks
			// the session as linking so the login flow can follow.
			session.addMobileUserLink(mobileUserLink);
			session.setLinkingMobileSession(true);
			incomingMessage = message;
		}
		catch (Throwable t) {
			errorMessage = "Error linking eMail address used with mobile service.";
			return "error-connection";							
		}
		
		// Show temporarily the jobs that will be claimed once the user is logged in.	
		List<PrintJobExtended> printJobList = null;
		try {
			// Name types with keys 3 and 4 query using the session's own selection; any other type
			// queries using a MobileService selection.
			switch(nameSelection.getNameType().getKey()) {
				case 3:
				case 4:
					printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(ApplicationState.getInstance().getPayStation().getKey(), nameSelection);
					break;
				default:
					printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(ApplicationState.getInstance().getPayStation().getKey(), new NameSelection(SearchNameType.MobileService, "ValviZo Cloud", ""));
			}							
		}
		catch (Throwable e) {
			errorMessage = "An error occurred trying to get the print job list for "+ nameSelection.getNameValue();
			return "error-connection";							
		}
		// Each job that belongs to this link has its password recorded as a valid release code, so
		// it passes release-code filtering when the job list is reloaded.
		for (PrintJobExtended printJob:printJobList) {
			if (printJob.getMobileUserLinkKey() == mobileUserLink.getKey()) {
				session.addValidReleaseCode(printJob.getPasswd());
			}
		}
		if (!session.isLoggedIn()) {
			// Guests are sent to card login on card-swipe stations and to standard login
			// otherwise; logged-in users get "success".
			if (ApplicationState.getInstance().getPayStation().getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)) {
				return "success-login-card";
			}
			return "success-login";
		}
		return "success";
	}	
}
