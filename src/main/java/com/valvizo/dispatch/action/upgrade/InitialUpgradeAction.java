/*
 * Prepares the first upgrade page, where the admin chooses between upgrading from GS3 and
 * configuring GS4. It reads the shared UpgradeContext to preselect the upgrade choice and to fill
 * in the site name, serial number and license key, and always returns the choice view.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.upgrade.UpgradeContext;
import com.valvizo.upgrade.UpgradeManager;
import com.valvizo.util.StrUtil;
import com.valvizo.value.SystemPolicy;

public class InitialUpgradeAction extends BaseUpgradeAction
{
    /**
     * Read by the view through getUpgradeSelected; stays false unless execute finds an upgrade
     * already in progress.
     */
    public Boolean upgradeSelected = Boolean.FALSE;

    public Boolean getUpgradeSelected()
    {
        return upgradeSelected;
    }

    public SystemPolicy getSystemPolicy()
    {
        // Read from the system policy cache on each call.
        return CacheManager.getSystemPolicyCache().getSystemPolicy();
    }

    public boolean validate()
    {
        return true;
    }

    public Dispatchable execute()
    {
        // Default the choice to upgrade when an upgrade is already in progress.
        UpgradeContext upgradeContext = UpgradeManager.getInstance().getContext();
        if ( upgradeContext.isUpgradeInProgress() )
        {
            upgradeSelected = Boolean.TRUE;
        }

        // Populate the license attributes from the system policy, overridden by the
        // values stored in the upgrade context once they have been set.
        SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
        getWebRequestData().setAttribute("siteName", systemPolicy.getSiteName());
        getWebRequestData().setAttribute("serialNo", systemPolicy.getSerialNo());
        getWebRequestData().setAttribute("licenseKey", systemPolicy.getLicenseKey());
        // The three context values replace the policy values together whenever the context site
        // name is non-empty, so a context with site name "Main" and an empty serial number shows
        // an empty serial number.
        if ( !StrUtil.isEmpty(upgradeContext.getSiteName()) )
        {
            getWebRequestData().setAttribute("siteName", upgradeContext.getSiteName());
            getWebRequestData().setAttribute("serialNo", upgradeContext.getSerialNo());
            getWebRequestData().setAttribute("licenseKey", upgradeContext.getLicenseKey());
        }

        return WebView.upgradeChoiceView;
    }
}
