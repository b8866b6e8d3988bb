package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationModeType;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indicate that a set of jobs has been selected from ListJobsView.
 * 
 *
 */
public class SelectedJobsAction implements UIAction {
	private static final Logger log = LoggerFactory.getLogger(SelectedJobsAction.class);
	/**
	 * Null until the view sets it, and it is passed to the session unchanged on every execute.
	 */
	private Boolean discard = null;
	private String errorMessage;

	public Boolean getDiscard() {
		return discard;
	}

	public void setDiscard(Boolean discard) {
		this.discard = discard;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * We need to make a best guess for the name of an un-logged in user.
	 * At this point we assume that the station is set to "MachineNames", not userNames.
	 * @param printJobList
	 */
	private NameSelection guessUsername(List<PrintJobExtended> printJobList) {
		// Picks the display name that owns the most jobs. For example, jobs from ann, ann and bob
		// give ann with a count of 2. Ties keep whichever key the HashMap yields first, so the
		// winner among equal counts is not fixed.
		Map<String, Integer> usernameToCountMap = new HashMap<String, Integer>();
		for (PrintJobExtended printJob : printJobList) {
			Integer usernameCount = usernameToCountMap.get(printJob.getDisplayUserName());
			if (usernameCount == null) {
				usernameCount = 1;
			} else {
				usernameCount = usernameCount + 1;
			}
			usernameToCountMap.put(printJob.getDisplayUserName(), usernameCount);
		}

		String topUser = usernameToCountMap.keySet().toArray(new String[1])[0];
		Integer topCount = usernameToCountMap.get(topUser);
		Set<String> keys = usernameToCountMap.keySet();
		for (String key : keys) {
			Integer count = usernameToCountMap.get(key);
			if (count > topCount) {
				topUser = key;
				topCount = count;
			}
		}

		SearchNameType nameType = null;
		// A name containing @ is searched as a mobile user, and any other name as a plain user
		// name.
		if (topUser.contains("@")) {
			nameType = SearchNameType.MobileUser;
		} else {
			nameType = SearchNameType.UserName;
		}
		return new NameSelection(nameType, topUser, "");
	}

	/**
	 * The discard flag is stored first. Then the name and userless decisions are made, and the
	 * outcome is read back from the session rather than from local values.
	 */
	@Override
	public String execute() throws AppException {

		// Record if the user wishes to discard the jobs instead of paying.
		StationSession session = ApplicationState.getInstance().getSession();
		session.setDiscard(discard);

		List<PrintJobExtended> printJobList = session.getPrintJobList();
		ListStringData selectedJobIDs = new ListStringData();
		int alreadyAutoDiscardedCount = 0;

		// Every job in the session list is selected, auto-discarded ones included; the count only
		// decides whether anything payable remains.
		for (PrintJobExtended printJob : printJobList) {
			if (printJob.isAutoDiscarded()) {
				alreadyAutoDiscardedCount++;
			}
			selectedJobIDs.add(printJob.getKey());
		}

		// For example, 3 jobs that are all auto-discarded give 3 == 3 and stop here.
		if (alreadyAutoDiscardedCount == selectedJobIDs.getEntryCount()) {
			// Make sure we have something that is not auto discarded too
			errorMessage = "All the selected jobs were previously printed or discarded per system rules.";
			return "error";
		}

		PayStation paystation = ApplicationState.getInstance().getPayStation();
		StationInitialViewType initialView = paystation.getInitialView();

		if (initialView.equals(StationInitialViewType.MachineNames)) {
			// If we are in machine name mode, check to see if the name needs to be dynamically selected.
			if (ApplicationState.getInstance().getPayPoint().isAutoFillUserName()) {
				// An existing name selection is kept; a guess is made only when none exists.
				if(session.getNameSelection() == null)
					session.setNameSelection(guessUsername(printJobList));				
			}
		}

		PayStationAuthenticationType authType = paystation.getAuthType();
		StationModeType stationMode = paystation.getPayStationMode();

		// With UserNames/MachineNames views, pay without a user in some cases
		if ((initialView.equals(StationInitialViewType.UserNames) ||initialView.equals(StationInitialViewType.MachineNames))) {
			if(!ApplicationState.getInstance().userPursesAvailable() || // Force "nobody" session if no purses
			// Force "nobody" session if no authentication in release mode
					(authType.equals(PayStationAuthenticationType.noAuth) && stationMode.equals(StationModeType.ReleaseMode))) { 
				session.setUserlessPayment();
			}
		}

		// Discarding skips every sign-in route, even when nobody is signed in.
		if (session.isDiscard()) {
			// If the user just wants to discard jobs then we don't need to login.
			return "success";
		} else {
			if (session.isLoggedIn() || session.isUserlessPayment()) {
				// Already signed in or paying without a user
				return "success";
			} else {
				// An auth type not listed here falls to the error outcome rather than to a default
				// sign-in screen.
				if (authType.equals(PayStationAuthenticationType.cardSwipeAuth)) {
					return "success-login-card";
				} else if (authType.equals(PayStationAuthenticationType.standardAuth)) {
					return "success-login";
				} else if (authType.equals(PayStationAuthenticationType.noAuth)) {
					// No authentication required: continue without a user
					session.setUserlessPayment();
					return "success";
				}  else {
					errorMessage = "This PayStation appears to be configured incorrectly.  The PayStation Authentication Type is not recognized.  Please notify your System Administrator to correct this issue.";
					return "error";
				}
			}
		}
	}
}
