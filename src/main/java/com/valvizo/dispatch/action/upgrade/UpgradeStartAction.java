/*
 * On Next, starts the upgrade through UpgradeManager before the parent moves the wizard; validate
 * accepts every request and skips the parent's checks.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.upgrade.UpgradeManager;

public class UpgradeStartAction extends UpgradeFromGS3Action
{
    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        if ( isNextPressed() )
        {
            UpgradeManager upgradeManager = UpgradeManager.getInstance();
            upgradeManager.startUpgrade();
        }

        return super.execute();
    }
}
