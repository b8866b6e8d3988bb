/*
 * Hands the shared UpgradeContext to the changes view under the upgradeContext attribute; there is
 * nothing to validate.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.upgrade.UpgradeManager;

public class UpgradeChangesAction extends BaseUpgradeAction
{
    public boolean validate()
    {
        return true;
    }

    public Dispatchable execute()
    {
        getWebRequestData().setAttribute("upgradeContext", UpgradeManager.getInstance().getContext());

        return WebView.upgradeChangesView;
    }
}
