/*
 * Prepares the scheduled quota edit page. It loads the quota named by the request key, or uses a
 * blank quota when there is no key, together with all purses and the user class map. It puts these
 * on the request as attributes for the scheduled quota view. Load failures become a negative
 * message, and the page is still rendered with whatever was gathered.
 */
package com.valvizo.dispatch.action.scheduledquota;

import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ClassType;
import com.valvizo.types.RegExPattern;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;
import com.valvizo.value.ScheduledQuota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ScheduledQuotaEditAction extends ScheduledQuotaBaseAction {

    /**
     * Same parameter name the save action writes back before returning here, so the edit page
     * reloads the record just saved or copied.
     */
    public static final String SCHEDULED_QUOTA_KEY = "scheduledQuotaKey";

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        List<Purse> allPurses = null;
        List<String> monthDaysList = new ArrayList<>();
        ScheduledQuota scheduledQuota = null;
        Map<Integer, ValviZoClass> classKeyToClassMap = null;
        String[] monthdays;

        try {
            // Without a key the form starts from a new quota.
            if (webRequestData.hasParameter(SCHEDULED_QUOTA_KEY)) {
                int key = Integer.parseInt(webRequestData
                        .getParameter(SCHEDULED_QUOTA_KEY));
                scheduledQuota = (new ScheduledQuotaDataBean())
                        .getScheduledQuota(key);

                // Monthly days are stored as one comma-separated string, e.g. "1,15" splits to
                // ["1","15"]. An empty string leaves the list as the empty ArrayList.
                if (scheduledQuota.getMonthlyDays().length() > 0) {
                    monthdays = RegExPattern.PATTERN_COMMA
                            .split(scheduledQuota.getMonthlyDays());
                    monthDaysList = Arrays.asList(monthdays);
                }
            }

            allPurses = (new PurseDataBean()).getAllPurses(true);
            classKeyToClassMap = new ValviZoUserManager()
                    .getClassKeyToClassMap(ClassType.USERS);

        } catch (Exception ex) {
            // One catch covers every load, so a failure on the key parse or quota lookup also
            // skips loading purses and classes, leaving them null on the request.
            getActionMessage().addToNegativeContent(
                    "Error loading Scheduled Quota: " + ex.getMessage(), ex);
        }

        if (scheduledQuota == null) {
            scheduledQuota = new ScheduledQuota();
        }

        // Delete is offered only for a quota that is already stored; a blank quota cannot be
        // deleted.
        setAllowDelete(isAllowDelete() && scheduledQuota.isPersistent());

        webRequestData.setAttribute("token", getWebContext()
                .getLoggedInUserToken());
        webRequestData.setAttribute("scheduledQuota", scheduledQuota);
        webRequestData.setAttribute("allPurses", allPurses);
        webRequestData.setAttribute("monthlyDaysList", monthDaysList);
        webRequestData.setAttribute("classKeyToClassMap", classKeyToClassMap);

        return WebView.scheduledQuotaView;
    }
}
