/*
 * Records a new UpdateHistory row whenever the running full version differs from the newest stored
 * one. When such a change is found and super admin mode is off, it also clears the system policy's
 * last update check time and saves the policy, so the next update check is due at once. Errors in
 * resetting the policy are ignored so that the history row is still written, and any other failure
 * is only logged.
 */
package com.valvizo.launcher;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.databean.UpdateHistoryDataBean;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.UpdateHistory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateHistoryManager {
    private static final Logger log = LoggerFactory.getLogger(UpdateHistoryManager.class);

    public UpdateHistoryManager() {
    }

    public void checkUpdateHistory() {
        UpdateHistoryDataBean updateHistoryDataBean = new UpdateHistoryDataBean();

        try {
            List<UpdateHistory> updateHistories = updateHistoryDataBean.getAllUpdatesOrdered();

            // Find the most recent update record
            UpdateHistory recentUpdate = null;
            if (updateHistories.size() > 0) {
                // The list is requested in order, so its last element is taken as the newest
                // record.
                recentUpdate = updateHistories.get(updateHistories.size() - 1);
            } else {
                log.info("No UpdateHistory entries found.");
            }

            // A missing record or a version that differs, ignoring case, from the running full
            // version counts as an update; an equal version leaves the table untouched.
            if (recentUpdate == null|| !recentUpdate.getVersion().equalsIgnoreCase(Version.getFullVersion())) {
                // New UpdateHistory entry
                log.info("Update detected. Updating UpdateHistory.");
                UpdateHistory updateHistory = new UpdateHistory();
                updateHistory.setVersion(Version.getFullVersion());
                try {
                    if (!SystemProperties.getInstance().isSuperAdminEnabled()) {
                        // Set update check to immediate
                        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
                        SystemPolicyDataBean systemPolicyDataBean = new SystemPolicyDataBean();
                        systemPolicy.setLastUpdateCheck(null);
                        systemPolicyDataBean.persist(systemPolicy);
                    }
                } catch (Exception ex) {
                }
                // Written after the policy reset and regardless of its outcome, so an update is
                // recorded only once.
                updateHistoryDataBean.persist(updateHistory);
            }
        } catch (Exception ex) {
            // Any failure is logged at info level and not rethrown, so the caller continues.
            log.info("Error checking UpdateHistory: " + ex.getMessage(), ex);
        }
    }
}
