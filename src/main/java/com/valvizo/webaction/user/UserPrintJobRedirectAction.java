/*
 * Redirects the print jobs picked on the selection page to another queue. When the redirect button
 * was pressed, validate checks only that some job keys and a target queue key were posted. execute
 * splits the queue key into a print server key and a queue number, then loads the queue and its
 * server and the current jobs for the posted keys. It asks the print manager to redirect the jobs
 * on behalf of the signed-in user. The release status picks exactly one message, and the request
 * then goes back to the selection action.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.ReleaseStatus;
import com.valvizo.extended.ServerQueue;
import com.valvizo.printing.PrintManager;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.PrintQueue;
import com.valvizo.webtags.ButtonTag;

import java.util.Arrays;
import java.util.List;

/**
 * Moves the jobs chosen on the redirection page (set up by {@link UserPrintJobSelectionAction}) to
 * the chosen queue of the same print server, where they stay held for release; then shows the job
 * list again.
 */
public class UserPrintJobRedirectAction extends UserBaseAction {
    /**
     * This is the same parameter name the selection page uses for its job checkboxes, so both
     * actions read the same posted values.
     */
    public static final String PRINT_JOB = UserPrintJobSelectionAction.PRINT_JOB;
    public static final String REDIRECT_QUEUE_KEY = "redirectQueueKey";
    public static final String REDIRECT = "redirect";
    public static final String CANCEL = "cancel";

    @Override
    public boolean authorize() {
        return getWebContext().getLoggedInUserToken() != null;
    }

    @Override
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        if (ButtonTag.isPressed(webRequestData, REDIRECT)) {
            // The array is null when no job box was checked, which this check turns into a
            // message.
            v.check(webRequestData.getParameterArray(PRINT_JOB) != null, "No jobs were selected.");
            v.check(webRequestData.hasParameter(REDIRECT_QUEUE_KEY), "Choose the printer to redirect the jobs to.");
        }
        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        if (ButtonTag.isPressed(webRequestData, REDIRECT)) {
            try {
                String queueKey = webRequestData.getParameter(REDIRECT_QUEUE_KEY);
                // One posted key carries both the print server key and the queue number, and
                // QueueKeyUtil takes each part out of it.
                PrintQueue printQueue = new PrintQueueDataBean().getPrintQueue(
                        QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey), QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
                ServerQueue serverQueue = ServerQueue.createFromPrintQueue(
                        new PrintServerDataBean().getPrintServerByKey(printQueue.getPrintServerKey()), printQueue);

                ListStringData jobKeys = new ListStringData();
                // The job keys stay strings; ListStringData carries them to the data bean, which
                // returns only the jobs it finds as current.
                jobKeys.addListOfStrings(Arrays.asList(webRequestData.getParameterArray(PRINT_JOB)));
                List<PrintJobExtended> jobs = new PrintJobDataBean().getCurrentPrintJobsExtended(jobKeys);

                // The user key is turned into an Integer here; a non-numeric key would throw
                // NumberFormatException and end in the catch message below.
                ReleaseStatus releaseStatus = PrintManager.getInstance().releaseOrRedirectJobs(
                        jobs, serverQueue, false, Integer.valueOf(getUser().getKey()));
                // Denied jobs take priority over an error message, so a status with both shows
                // only the permission message.
                if (releaseStatus.hasDeniedJobs()) {
                    getActionMessage().addToNegativeContent("Permissions insufficient to print to " + printQueue.getQueueName());
                } else if (releaseStatus.getErrorMessage() != null) {
                    getActionMessage().addToNegativeContent(releaseStatus.getErrorMessage());
                } else {
                    int count = releaseStatus.getReleasedCount();
                    // For example, a count of 1 gives "1 print job redirected to Q." and a count
                    // of 3 gives "3 print jobs redirected to Q.".
                    getActionMessage().addToPositiveContent(count + " print job" + (count == 1 ? "" : "s")
                            + " redirected to " + printQueue.getQueueName() + ".");
                }
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error redirecting the print jobs: " + ex.getMessage(), ex);
            }
        }
        // The pressed state is cleared before dispatching, so the selection action that receives
        // the same request data does not see REDIRECT as pressed.
        ButtonTag.clearPressedState(webRequestData, REDIRECT);
        return getDispatchable(UserPrintJobSelectionAction.class);
    }
}
