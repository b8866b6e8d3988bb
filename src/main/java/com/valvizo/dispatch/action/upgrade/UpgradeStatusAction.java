/*
 * On every request, gives the status view the object returned by getUpgradeStatusCopy along with
 * the live UpgradeContext, each under its own attribute; validate accepts all requests.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.upgrade.UpgradeManager;
import com.valvizo.upgrade.UpgradeStatus;

/**
 * Conducts actions necessary for displaying upgrade status information to the UI during an upgrade.
 *
 */
public class UpgradeStatusAction extends BaseUpgradeAction
{
    public boolean validate()
    {
        return true;
    }

    public Dispatchable execute()
    {
        UpgradeManager upgradeManager = UpgradeManager.getInstance();

        UpgradeStatus upgradeStatus = upgradeManager.getContext().getUpgradeStatusCopy();
        getWebRequestData().setAttribute("upgradeStatus", upgradeStatus);
        getWebRequestData().setAttribute("upgradeContext", upgradeManager.getContext());

        return WebView.upgradeStatus;
    }
}
