/*
 * Drives the upgrade wizard from its Prev, Cancel and Next buttons, refusing to act unless an
 * upgrade is in progress and a button was submitted. execute changes UpgradeManager's state, then
 * returns whatever view the context now points to.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.upgrade.UpgradeManager;

public class UpgradeFromGS3Action extends BaseUpgradeAction
{
    public boolean validate()
    {
        if ( !UpgradeManager.getInstance().getContext().isUpgradeInProgress() )
        {
            getActionMessage().addToNegativeContent("Cannot proceed with upgrade when none started.");
            return false;
        }

        if ( isNoUpgradeButtonPressed() )
        {
            getActionMessage().addToNegativeContent("Cannot proceed with upgrade when no button is pressed.");
            return false;
        }

        return true;
    }

    public Dispatchable execute()
    {
        boolean doReset = false;

        // If several buttons arrive together, Cancel wins over Prev and Prev wins over Next.
        if ( isCancelPressed() )
        {
            UpgradeManager.getInstance().doInitial();
        }
        else if ( isPrevPressed() )
        {
            UpgradeManager.getInstance().doPrev();
        }
        else if ( isNextPressed() )
        {
            UpgradeManager.getInstance().doNext();
            // Only a Next press can finish the upgrade and trigger the reset below.
            if ( UpgradeManager.getInstance().getContext().isUpgradeComplete() )
            {
                getActionMessage().addToPositiveContent("Upgrade from GS3 is complete.");
                doReset = true;
            }
        }

        Dispatchable destination = UpgradeManager.getInstance().getContext().getDispatchable();

        // Must reset after getting destination.
        if ( doReset )
        {
            // The upgradeContext attribute below is fetched after this reset, from whatever
            // manager getInstance then returns.
            UpgradeManager.resetInstance();
        }

        // Always pass this in case its needed by destination.
        getWebRequestData().setAttribute("upgradeContext", UpgradeManager.getInstance().getContext());

        return destination;
    }
}
