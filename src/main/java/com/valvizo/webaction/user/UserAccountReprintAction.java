/*
 * Loads a print job by the ID in the request and checks that the signed-in user dequeued it. It
 * then asks the print job manager to queue it again. The user returns to the account view with a
 * message.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.printing.PrintJobManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.PrintJob;

/**
 * Sends a job from the signed-in user's print history back to its original queue, charged again.
 */
public class UserAccountReprintAction extends UserBaseAction {
    /**
     * Uses the same parameter name as the print job selection action, so links built for that
     * action work here too.
     */
    public static final String PRINT_JOB = UserPrintJobSelectionAction.PRINT_JOB;

    @Override
    public boolean authorize() {
        return getWebContext().getLoggedInUserToken() != null;
    }

    @Override
    public boolean validate() {
        // A missing or non-numeric ID stops the action here with a message, so parseInt in execute
        // does not fail on it.
        if (!InputCheck.isInt(getWebRequestData().getParameter(PRINT_JOB))) {
            getActionMessage().addToNegativeContent("No print job was selected.");
            return false;
        }
        return true;
    }

    @Override
    public Dispatchable execute() {
        try {
            PrintJob printJob = new PrintJobDataBean().getPrintJob(Integer.parseInt(getWebRequestData().getParameter(PRINT_JOB)));
            // A job that does not exist and a job dequeued by another account get the same
            // message, so the answer does not show whether the ID exists.
            if (printJob == null || printJob.getDequeuedAccountKey() != getUser().getKey()) {
                getActionMessage().addToNegativeContent("The print job was not found in your history.");
            } else if (PrintJobManager.getInstance().requeuePrintJob(printJob.getKey(), true)) {
                getActionMessage().addToPositiveContent("\"" + printJob.getDocumentTitle() + "\" was sent to be printed again.");
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error reprinting the print job: " + ex.getMessage(), ex);
        }
        // The account view runs after every outcome, including errors.
        return getDispatchable(UserAccountViewAction.class);
    }
}
