/*
 * Looks up print jobs for the current pay station and name selection, then decides whether the
 * entered release code has to be checked. When a check applies, matching jobs produce a
 * MobileUserLink on the session, and the passwords of matching jobs are recorded as valid release
 * codes. The UI framework fills in releaseCode through its setter before execute reads it. The
 * returned string picks the next screen, and errorMessage and incomingMessage carry text for that
 * screen.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.security.crypto.RC4;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invoked by the UI framework attached to a GUI event.
 * Do not instantiate directly.
 */
public class MobileReleaseCodeAction implements UIAction {
    private static final Logger log = LoggerFactory.getLogger(MobileReleaseCodeAction.class);

    private String errorMessage;

    private String incomingMessage;

    private String releaseCode;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getIncomingMessage() {
        return incomingMessage;
    }

    public String getReleaseCode() {
        return releaseCode;
    }

    public void setReleaseCode(String releaseCode) {
        this.releaseCode = releaseCode;
    }

    /**
     * Executes the action and returns its result code.
     */
    @Override
    public String execute() throws AppException {
        StationSession session = ApplicationState.getInstance().getSession();
        NameSelection nameSelection = session.getNameSelection();
        if (nameSelection == null) {
            errorMessage = "A name has not been selected";
            return "error";
        }

        List<PrintJobExtended> printJobList = null;
        try {
            // Name type keys 1, 3, 4 and 6 query with the session's own selection. Any other key
            // queries with a fixed MobileService selection instead.
            switch (nameSelection.getNameType().getKey()) {
            case 1:
            case 3:
            case 4:
            case 6:
            	printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(ApplicationState.getInstance().getPayStation().getKey(), nameSelection);
            	break;
            default:
            	  printJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(ApplicationState.getInstance().getPayStation().getKey(), new NameSelection(SearchNameType.MobileService,"ValviZo Cloud",""));
            }

            
        } catch (Throwable e) {
            // The catch takes any Throwable, including runtime errors, and reports it all as
            // "error-connection".
            errorMessage = "An error occurred trying to get the print job list for " + nameSelection.getNameValue();
            return "error-connection";
        }
        
        // This count is used below to tell whether every job has an empty password.
        int countJobsWhithoutPassCode = 0;
        for (PrintJobExtended printJob : printJobList) {
            if (printJob.getPasswd().isEmpty()) {
                countJobsWhithoutPassCode++;
            }
        }
        PayStation payStation = ApplicationState.getInstance().getPayStation();
        // There are three cases: an empty job list returns "success" with the session unchanged,
        // the middle case skips the check, and the else branch checks. The middle case reduces to
        // this: the view is MachineNames or UserNames, and it is not true that a code is required
        // for a MobileService or MobileUser name with at least one passworded job. Example:
        // UserNames view, code required, MobileUser name and 3 jobs with empty passwords gives a
        // count of 3, which equals the list size, so the check is skipped.
        if (printJobList.isEmpty()) {
            // no jobs found
        } else if ((payStation.getInitialView().equals(StationInitialViewType.MachineNames)
                || payStation.getInitialView().equals(StationInitialViewType.UserNames)) &&
                !(payStation.isReleaseCodeRequired() &&
                (nameSelection.getNameType().equals(SearchNameType.MobileService) || nameSelection.getNameType().equals(SearchNameType.MobileUser))
                && !(payStation.isReleaseCodeRequired() && countJobsWhithoutPassCode == printJobList.size()
                && (nameSelection.getNameType().equals(SearchNameType.MobileService) || nameSelection.getNameType().equals(SearchNameType.MobileUser))))){
            // no release code check needed
        } else {
            // release code check
            if (releaseCode == null && payStation.isReleaseCodeRequired()) {
                // A null code only stops here when a code is required. Otherwise matching falls
                // back to the user name.
                return "blank-code";
            }
            MobileUserLink mobileUserLink = null;
            for (PrintJobExtended printJob : printJobList) {
                // A job matches if its stored password is non-empty and RC4-decodes with the
                // configured key to the entered code. When codes are not required, it also matches
                // if its user name equals the selected name value.
                if ((printJob.getPasswd() != null && !printJob.getPasswd().isEmpty() 
                        && RC4.decode(printJob.getPasswd(), SystemProperties.getInstance().getSm7EncryptionKey()).equals(releaseCode))
                    || ((!payStation.isReleaseCodeRequired() && printJob.getUserName().equals(nameSelection.getNameValue())))) {
                    mobileUserLink = new MobileUserLink();
                    mobileUserLink.setPersistent(true);
                    mobileUserLink.setKey(printJob.getMobileUserLinkKey());
                    mobileUserLink.setAccountKey(printJob.getMobileUserAccountKey());
                    mobileUserLink.setMobileUsername(printJob.getMobileUsername());
                    // This rewrites the shared selection to MobileUser with the job's mobile
                    // username. Later iterations, and the second pass below, then compare against
                    // that new value.
                    if ((nameSelection.getNameType().equals(SearchNameType.MobileService) || nameSelection.getNameType().equals(SearchNameType.Unknown))
                            && !(payStation.isReleaseCodeRequired() && payStation.getInitialView().equals(StationInitialViewType.MachineNames)) ) {
                        nameSelection.setNameValue(printJob.getMobileUsername());
                        nameSelection.setNameType(SearchNameType.MobileUser);
                    }
                    // A logged-in user takes over the link's account key. A UserName selection is
                    // linked by account ID. If either remote update fails, the result is
                    // "error-connection", but links added for earlier matches stay on the session.
                    try {
                        if (session.isLoggedIn()) {
                            StationToGTXClientBean.getInstance().updateMobileUserLinkForValviZoUser(mobileUserLink.getKey(), session.getValviZoUserToken().getValviZoUser());
                            mobileUserLink.setAccountKey(session.getValviZoUserToken().getValviZoUser().getKey());
                        } else if (nameSelection.getNameType().equals(SearchNameType.UserName)) {
                            StationToGTXClientBean.getInstance().updateMobileUserLinkForAccountID(mobileUserLink.getKey(), nameSelection.getNameValue());
                        }
                        session.addMobileUserLink(mobileUserLink);
                    } catch (Throwable e) {
                        errorMessage = "An error occurred trying to claim the print jobs for mobile user " + printJob.getMobileUsername();
                        return "error-connection";
                    }
                    // In the MachineNames view every matching job adds its own link, and
                    // mobileUserLink ends up holding the last one.
                    if (!payStation.getInitialView().equals(StationInitialViewType.MachineNames)) {
                        // only the machine names view claims every matching job
                        break;
                    }
                }
            }
            // If it is still null, no job matched the code or name.
            if (mobileUserLink == null) {
                incomingMessage = "The release code entered is not valid.  Please retry or Cancel.";
                return "invalid-code";
            } else {
                // The second pass records the stored password string, not the entered code. It
                // records it for jobs sharing the last link's key whose password decodes to the
                // code, or, when no code is required, for jobs whose mobile username equals the
                // name value.
                for (PrintJobExtended printJob : printJobList) {
                    if ((printJob.getMobileUserLinkKey() == mobileUserLink.getKey() && 
                            RC4.decode(printJob.getPasswd(), SystemProperties.getInstance().getSm7EncryptionKey()).equals(releaseCode)) 
                            || (!payStation.isReleaseCodeRequired() && printJob.getMobileUsername().equals(nameSelection.getNameValue()))) {
                        session.addValidReleaseCode(printJob.getPasswd());
                    }
                }
            }
            // check for Restricted and need to login
            if (!session.isLoggedIn() && ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.Restricted)) {
                // The link and codes are already on the session before the login screen is
                // requested.
                return "success-login";
            }
        }
        return "success";
    }
}
