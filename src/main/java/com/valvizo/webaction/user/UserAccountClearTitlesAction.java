/*
 * Overwrites the stored document title of the signed-in user's dequeued jobs with a fixed
 * placeholder. The request's tab parameter chooses between printed and discarded jobs, and the
 * user then returns to the account view with a success or error message.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.PrintJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.UserAccountViewSubTabType;

/**
 * Replaces the document titles in the signed-in user's job history (printed or discarded jobs,
 * after the My Account tab shown) so they no longer show what was printed.
 */
public class UserAccountClearTitlesAction extends UserBaseAction {
    /**
     * Text written over every affected title.
     */
    public static final String CLEARED_TITLE = "(title cleared)";

    @Override
    public boolean authorize() {
        // Only a signed-in user may clear titles; getUser in execute depends on this.
        return getWebContext().getLoggedInUserToken() != null;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        DequeueActionType dequeueAction = DequeueActionType.Print;
        // Only the discarded-jobs tab switches to Discard; a missing tab or any other tab keeps
        // Print. The parseInt here sits outside the try, so a non-numeric tab is not turned into a
        // page message.
        if (getWebRequestData().hasParameter(UserAccountViewAction.VIEW_TAB)
                && UserAccountViewSubTabType.DiscardedJobsView.equals(UserAccountViewSubTabType.findByKey(
                        Integer.parseInt(getWebRequestData().getParameter(UserAccountViewAction.VIEW_TAB))))) {
            dequeueAction = DequeueActionType.Discard;
        }
        try {
            // Applies to all jobs of the user with the chosen dequeue action at once.
            new PrintJobDataBean().setDequeueTitles(getUser(), CLEARED_TITLE, dequeueAction);
            getActionMessage().addToPositiveContent("The document titles of your print jobs have been cleared.");
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error clearing the document titles: " + ex.getMessage(), ex);
        }
        return getDispatchable(UserAccountViewAction.class);
    }
}
