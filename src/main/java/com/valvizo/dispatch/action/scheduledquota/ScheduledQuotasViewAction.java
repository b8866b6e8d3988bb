/*
 * Builds the scheduled quotas list page. It loads every quota with extended details, the user
 * class map and the nightly flag from the cached system policy. It places them on the request with
 * the logged-in token for the list view.
 */
package com.valvizo.dispatch.action.scheduledquota;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ScheduledQuotaDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ScheduledQuotaExtended;
import com.valvizo.types.ClassType;
import com.valvizo.user.ValviZoUserManager;

import java.util.List;

public class ScheduledQuotasViewAction extends ScheduledQuotaBaseAction {

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebContext().getWebRequestData();

        List<ScheduledQuotaExtended> scheduledQuotaList = null;
        try {
            // On failure the list stays null and the page is still rendered with the error
            // message.
            scheduledQuotaList = (new ScheduledQuotaDataBean())
                    .getAllScheduledQuotaExtended();
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent(
                    "Error retreiving Scheduled Quotas: " + ex.getMessage(), ex);
        }

        ValviZoUserToken token = getWebContext().getLoggedInUserToken();

        webRequestData.setAttribute("token", token);
        webRequestData.setAttribute("userClassMap", new ValviZoUserManager()
                .getClassKeyToClassMap(ClassType.USERS));
        webRequestData.setAttribute("scheduledQuotaList", scheduledQuotaList);
        // Read from the system policy cache, whose policy object the nightly task action changes
        // directly before persisting it.
        webRequestData.setAttribute("nightlyScheduledQuota", CacheManager.getSystemPolicyCache().getSystemPolicy().isNightlyScheduledQuota());

        return WebView.scheduledQuotasView;
    }

}
