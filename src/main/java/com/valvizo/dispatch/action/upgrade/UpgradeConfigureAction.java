/*
 * Adds the GS3 options page on top of the generic wizard step in UpgradeFromGS3Action. On Next,
 * validate first requires the dequeued-jobs month count to be an integer, then applies the
 * parent's in-progress and button checks. execute copies the submitted options into the context's
 * UpgradeOptions, has UpgradeManager recalculate the GS3 data, and then lets the parent move the
 * wizard.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.upgrade.UpgradeManager;
import com.valvizo.upgrade.UpgradeOptions;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;

/**
 * Handles the upgrade configuration options passed in from the UI and stores them in upgrade context
 * for later use when doing the upgrade.
 * 
 */
public class UpgradeConfigureAction extends UpgradeFromGS3Action
{
    public static final String ALLOWANCE_PURSE_KEY = "allowancePurse";
    public static final String MINIMIZE_CLASS_MEMBERSHIPS_KEY = "minimizeClassMemberships";
    public static final String REMOVE_EMPTY_CLASSES_KEY = "removeEmptyClasses";
    public static final String UPGRADE_DISABLED_QUEUES_KEY = "disabledQueues";
    public static final String DEQUEUED_JOBS_KEY = "dequeuedJobs";

    @Override
    public boolean validate()
    {
        if ( isNextPressed() )
        {
            Validator v = new Validator();

            // execute parses this value with Integer.parseInt on the same Next press, so this is
            // the check that parse depends on.
            v.check(InputCheck.isInt(getWebRequestData().getParameter(DEQUEUED_JOBS_KEY)), "Number of months for Dequeued Jobs must be an integer.");

            if ( !checkValidator(v) )
            {
                return false;
            }
        }

        // Prev and Cancel come straight here and skip the integer check.
        return super.validate();
    }

    @Override
    public Dispatchable execute()
    {
        if ( isNextPressed() )
        {
            UpgradeOptions upgradeOptions = UpgradeManager.getInstance().getContext().getUpgradeOptions();

            // First set the allowance purse, defaulting to the first GS3 purse when none was chosen.
            String allowancePurse = getWebRequestData().getParameter(ALLOWANCE_PURSE_KEY);
            if ( allowancePurse != null )
            {
                 upgradeOptions.setAllowancePurse(Integer.parseInt(allowancePurse));
            }
            else
            {
                // The fallback takes the first key, in the map's iteration order, of the purse map
                // in the stored GS3 database info, so the map needs at least one entry.
                Integer purseId = (Integer)UpgradeManager.getInstance().getContext().getUpgradeDBInfo().getPurseIdToNameMap().keySet().toArray()[0];
                upgradeOptions.setAllowancePurse(purseId);
            }

            // Next set options which will affect GS4 data.
            if ( getWebRequestData().hasParameter(MINIMIZE_CLASS_MEMBERSHIPS_KEY) )
            {
                // Checkbox options are only ever switched on here; an absent parameter leaves any
                // earlier setting unchanged.
                upgradeOptions.setEliminateMembershipWhenAllZeroBalance(true);
            }

            if ( getWebRequestData().hasParameter(REMOVE_EMPTY_CLASSES_KEY) )
            {
                upgradeOptions.setRemoveEmptyClasses(true);
            }

            String upgradeDisabledQueues = getWebRequestData().getParameter(UPGRADE_DISABLED_QUEUES_KEY);
            if ( upgradeDisabledQueues != null )
            {
                // "TRUE" or "true" turns the option on, any other value turns it off, and a
                // missing parameter leaves it as it was.
                upgradeOptions.setUpgradeDisabledPrintQueues(upgradeDisabledQueues.equalsIgnoreCase("true"));
            }

            int dequeuedJobMonths = Integer.parseInt(getWebRequestData().getParameter(DEQUEUED_JOBS_KEY));
            upgradeOptions.setDequeuedJobMonths(dequeuedJobMonths);

            try
            {
                // Runs only after every option above is stored; on failure the manager is stepped
                // back with doPrev before the parent's execute runs.
                UpgradeManager.getInstance().recalculateGS3DatabaseInfo();
            }
            catch ( Exception ex )
            {
                getActionMessage().addToNegativeContent("Un expected error encountered.", ex);
                UpgradeManager.getInstance().doPrev();
            }
        }

        // Called for every button, so Prev and Cancel reach the parent without touching the
        // options.
        return super.execute();
    }
}
