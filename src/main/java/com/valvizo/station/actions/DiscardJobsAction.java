/*
 * Discards the print jobs selected in the session. It first dequeues and archives each selected
 * job ID with the Discard action through the server client, then asks the server to discard the
 * selected job objects, and finally clears the session's discard flag. The outcome tells the UI
 * whether any jobs remain in the list, whether the connection failed, or whether another error
 * occurred, in which case errorMessage holds the detail.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.extended.DequeueJobsContext;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.types.DequeueActionType;
import com.valvizo.value.Account;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discard print jobs
 *
 */
public class DiscardJobsAction implements UIAction {

    private static final Logger log = LoggerFactory.getLogger(DiscardJobsAction.class);
    /**
     * Set only when execute returns "error".
     */
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String execute() throws AppException {
        try {
            StationSession session = ApplicationState.getInstance().getSession();
            List<PrintJobExtended> selectedJobList = session.getSelectedJobList();

            // Dequeue Jobs
            DequeueJobsContext dequeueJobsContext = new DequeueJobsContext();
            // The Discard setting is registered once on the context, and each job ID below is
            // added under the same action type.
            dequeueJobsContext.addSettingForDequeuing(DequeueActionType.Discard);
            // Job IDs come from the session's selected-ID set, while the discard call further down
            // uses the selected job objects.
            for (int printJobId : session.getSelectedJobIDs().getIntArray()) {
                dequeueJobsContext.add(DequeueActionType.Discard, printJobId);
            }
            // A guest session keeps NO_ACCOUNT_KEY, so the dequeue is recorded without a user
            // account.
            int dequeuedAccountKey = Account.NO_ACCOUNT_KEY;
            if (session.isLoggedIn()) {
                dequeuedAccountKey = session.getValviZoUserToken().getValviZoUser().getKey();
            }

            // The station's own account key is passed as the point of sale for the archive record.
            int pointOfSaleAccountKey = ApplicationState.getInstance().getPayStation().getKey();

            // Dequeue and archive run before the discard call; if either throws, the discard flag
            // is left unchanged.
            StationToGTXClientBean.getInstance().dequeueAndArchiveJobs(dequeueJobsContext, pointOfSaleAccountKey, dequeuedAccountKey);
                        
            StationToGTXClientBean.getInstance().discardJobs(selectedJobList);
            session.setDiscard(false);

            // Compares counts only: if every job in the session list was selected, the sizes match
            // and the UI is told that no jobs remain.
            if (selectedJobList.size() != session.getPrintJobList().size()) {
                return "success";
            } else {
                return "success-nojobsremain";
            }
        } catch (IOException ex) {
            // IO failures return without setting errorMessage, so any earlier message stays in
            // place.
            return "error-connection";
        } catch (Exception ex) {
            errorMessage = "Error retrieving print job list: " + ex.getMessage();
            return "error";
        }
    }
}
