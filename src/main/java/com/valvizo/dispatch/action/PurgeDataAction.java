/*
 * Handles an admin page that purges users, print jobs and transactions by a chosen date, and also
 * purges inactive user accounts. authorize limits it to admins with write access to the system
 * policy ACL. validate checks the date and the chosen data types when the purge button is pressed.
 * execute runs each selected purge through one PurgeManager and collects the result messages for
 * the page. Every call, pressed or not, also stores the current inactive-user count for the view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.purge.PurgeManager;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import java.util.Calendar;

/**
 * Purges data from the valviZo© application.
 */
public class PurgeDataAction extends WebAction {

    /**
     * The purge button key.
     */
    public static final String PURGE_ACTION = "purgeData";

    /**
     * The key to retrieve the purge date parameter.
     */
    public static final String PURGE_DATE_PARAMETER_KEY = "purgeDate";

    /**
     * The key to retrieve the purge users parameter.
     */
    public static final String PURGE_USERS_PARAMETER_KEY = "purgeUsers";

    /**
     * The key to retrieve the purge print jobs parameter.
     */
    public static final String PURGE_PRINT_JOBS_PARAMETER_KEY = "purgePrintJobs";

    /**
     * The key to retrieve the purge transactions parameter.
     */
    public static final String PURGE_TRANSACTIONS_PARAMETER_KEY = "pureTransactions";

    /**
     * The key to retrieve the purge inactive users parameter.
     */
    public static final String PURGE_INACTIVE_USERS_PARAMETER_KEY = "purgeInactiveUsers";

    /**
     * Authorizes the action. <p>
     * @return True if the action user is an admin with write access to the system policy.
     */
    public boolean authorize() {
        // The token is null when no one is logged in, and testing it first keeps the membership
        // calls below from running on null.
        ValviZoUserToken tk = this.getWebContext().getLoggedInUserToken();

        if (tk == null) {
            return false;
        } else if (!tk.getMembership().isAdmin()) {
            return false;
        } else if (!tk.getMembership().hasWriteAccess(ACLCode.SYSTEM_POLICY)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Validates the action.
     * @return True if the action is valid.
     */
    public boolean validate() {

        // Messages from failed checks gather here and checkValidator decides the result; when the
        // purge button isn't pressed, no check is added.
        Validator v = new Validator();

        if (ButtonTag.isPressed(this.getWebRequestData(), PurgeDataAction.PURGE_ACTION)) {

            boolean isValid = false;
            boolean dataTypeSelected = false;

            // Users, print jobs and transactions are the date-based types; the inactive-users
            // option is not counted here, so on its own it does not trigger the checks below.
            dataTypeSelected = this.getWebRequestData().hasParameter(PURGE_USERS_PARAMETER_KEY);
            dataTypeSelected |= this.getWebRequestData().hasParameter(PURGE_PRINT_JOBS_PARAMETER_KEY);
            dataTypeSelected |= this.getWebRequestData().hasParameter(PURGE_TRANSACTIONS_PARAMETER_KEY);

            // Either a date or a data type triggers both checks, so a date with no type fails the
            // second check, and a request with neither passes untouched.
            if (this.getWebRequestData().hasParameter(PURGE_DATE_PARAMETER_KEY) || dataTypeSelected) {

                isValid = CalendarUtil.isValidDate(this.getWebRequestData().getParameter(PURGE_DATE_PARAMETER_KEY));

                v.check(isValid, "Purge Date must be a valid date.");
                v.check(dataTypeSelected, "A type of data to be purged must be selected.");
            }

        }

        return checkValidator(v);
    }

    /**
     * Executes the action.
     * @return The <code>purgeDataView</code> when complete.
     */
    public Dispatchable execute() {
        // Purges run only when the purge button submitted the form; other requests just refresh
        // the inactive-user count below.
        if (ButtonTag.isPressed(this.getWebRequestData(), PurgeDataAction.PURGE_ACTION)) {

            try {

                // One manager, built from the logged-in user's token, serves every purge in this
                // request.
                PurgeManager manager = new PurgeManager(this.getWebContext().getLoggedInUserToken());

                // The date-based purges all need a date; without one, only the inactive-user purge
                // below can run.
                if (this.getWebRequestData().hasParameter(PURGE_DATE_PARAMETER_KEY)) {

                    String dateStr = this.getWebRequestData().getParameter(PURGE_DATE_PARAMETER_KEY);
                    // Parsed once and passed to each selected purge, so they all use the same
                    // date.
                    Calendar cal = CalendarUtil.parseDateToCalendar(dateStr);

                    String msg;

                    if (this.getWebRequestData().hasParameter(PURGE_USERS_PARAMETER_KEY)) {

                        msg = manager.purgeUsers(cal);
                        this.getActionMessage().addToPositiveContent(msg);
                        log.info(msg);

                    }
                    if (this.getWebRequestData().hasParameter(PURGE_PRINT_JOBS_PARAMETER_KEY)) {

                        msg = manager.purgePrintJobs(cal);
                        this.getActionMessage().addToPositiveContent(msg);
                        log.info(msg);

                    }
                    if (this.getWebRequestData().hasParameter(PURGE_TRANSACTIONS_PARAMETER_KEY)) {

                        msg = manager.purgeTransactions(cal);
                        this.getActionMessage().addToPositiveContent(msg);
                        log.info(msg);

                        // Choosing transactions also purges credit card transactions with the same
                        // date, and that second message goes to the negative content.
                        msg = manager.purgeCreditCardTransactions(cal);
                        this.getActionMessage().addToNegativeContent(msg);
                        log.info(msg);

                    }
                }
                // Takes no date and runs whether or not a date was sent.
                if (this.getWebRequestData().hasParameter(PURGE_INACTIVE_USERS_PARAMETER_KEY)) {
                    String msg = manager.purgeInactiveUsers();
                    this.getActionMessage().addToNegativeContent(msg);
                    log.info(msg);

                }
            } catch (Exception ex) {
                // Any failure stops the remaining purges, while messages from purges already done
                // stay in the action message.
                this.getActionMessage().addToNegativeContent("Error purging data", ex);
                log.warn("Error purging data", ex);
            }
        }

        // Make sure that the inactive user count is maintained
        try {

            // Runs on every call, pressed or not, and after purge errors too; if loading fails,
            // the attribute is left unset and the failure is only logged.
            ValviZoUserDataBean userData = new ValviZoUserDataBean();

            int userCount = userData.getInactiveUserAccountKeys().size();

            this.getWebRequestData().setAttribute("inactiveUserCount", userCount);
        } catch (Exception ex) {
            log.warn("Unable to get the InvalidUserCount ", ex);
        }

        return WebView.purgeDataView;
    }
}
