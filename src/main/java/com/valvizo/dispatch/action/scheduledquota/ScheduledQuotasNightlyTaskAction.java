/*
 * Switches the system policy flag for running scheduled quotas nightly, based on one form
 * parameter, persists the policy and returns to the quota list. It uses the standard edit
 * authorization instead of the button-based check in the base class.
 */
package com.valvizo.dispatch.action.scheduledquota;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.DataAccessException;
import com.valvizo.value.SystemPolicy;

public class ScheduledQuotasNightlyTaskAction extends ScheduledQuotaBaseAction {

    @Override
    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        // Changes the policy object taken from the cache directly, then persists it.
        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
        // Only the exact value "Y" turns the nightly run on; any other value turns it off.
        if(getWebRequestData().getParameter("nightlyScheduledQuota").equals("Y")){
            systemPolicy.setNightlyScheduledQuota(true);
        }else{
            systemPolicy.setNightlyScheduledQuota(false);
        }

        SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean();
        try {
            systemPolicyData.persist(systemPolicy);
        } catch (DataAccessException e) {
            // A save failure is reported, and the list is shown either way.
            getActionMessage().addToNegativeContent("An error occurred while saving the setting", e);
        }

        return getDispatchable(ScheduledQuotasViewAction.class);
    }

}
