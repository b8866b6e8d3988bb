/*
 * Handles the choice page posted from InitialUpgradeAction's view. validate blocks the page once a
 * license key exists and no upgrade has started, and when the choice form was submitted it
 * requires a site name, a license key and a next step. execute either saves the license data to
 * the system policy and opens its editor, or stores it in the UpgradeContext, marks the upgrade
 * started and enters the wizard. Any other request gets the wizard's current view.
 */
package com.valvizo.dispatch.action.upgrade;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.SystemPolicyEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.upgrade.UpgradeManager;
import com.valvizo.validator.Validator;
import com.valvizo.value.SystemPolicy;

/**
 * Handles the upgrade or configure choice from the InitialUpgradeAction view.
 *
 */
public class UpgradeOrConfigureAction extends BaseUpgradeAction
{
    /**
     * Present only when the choice form itself was posted; without it validate skips the field
     * checks and execute goes to the current wizard view.
     */
    public static final String CHOICE_VIEW_KEY = "choiceView";
    public static final String NEXT_STEP_KEY = "nextStep";
    /**
     * These exact button values are compared with equals in execute, so they must match the form
     * text.
     */
    public static final String NEXT_STEP_VALUE_CONFIG = "Configure GS4";
    public static final String NEXT_STEP_VALUE_UPGRADE = "Upgrade From GS3";

    public static final String SITE_NAME_KEY = "siteName";
    public static final String SERIAL_NO_KEY = "serialNo";
    public static final String LICENSE_KEY_KEY = "licenseKey";

    public boolean validate()
    {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();

        if ( !UpgradeManager.getInstance().getContext().isUpgradeInProgress() )
        {
            // Skipped once an upgrade is under way, so coming back to this page during the wizard
            // does not fail.
            v.check(!CacheManager.getSystemPolicyCache().getSystemPolicy().hasLicenseKey(), "System is already configured.");
        }

        // Once the already-configured error is recorded, the field checks are skipped so it is the
        // only message; the serial number is never required.
        if ( !v.hasErrors() && webRequestData.hasParameter(CHOICE_VIEW_KEY) )
        {
            v.check(webRequestData.hasParameter(SITE_NAME_KEY), "Site name is required.");
            v.check(webRequestData.hasParameter(LICENSE_KEY_KEY), "License Key is required.");
            v.check(webRequestData.hasParameter(NEXT_STEP_KEY), "Please choose to upgrade or configure.");
        }

        return checkValidator(v);
    }

    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();

        if ( webRequestData.hasParameter(CHOICE_VIEW_KEY) && webRequestData.hasParameter(NEXT_STEP_KEY) )
        {
            String nextStep = webRequestData.getParameter(NEXT_STEP_KEY);
            // A next step that matches neither value falls through to the current wizard view
            // below.
            if ( nextStep.equals(NEXT_STEP_VALUE_CONFIG) )
            {
                SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
                systemPolicy.setSiteName(webRequestData.getParameter(SITE_NAME_KEY));
                systemPolicy.setSerialNo(webRequestData.getParameter(SERIAL_NO_KEY));
                systemPolicy.setLicenseKey(webRequestData.getParameter(LICENSE_KEY_KEY));

                try
                {
                    new SystemPolicyDataBean().persist(systemPolicy);
                }
                catch ( Exception ex )
                {
                    // A failed save is reported, but the system policy editor is still returned.
                    getActionMessage().addToNegativeContent("Error updating system policy", ex);
                }

                return getDispatchable(SystemPolicyEditAction.class);
            }
            else if ( nextStep.equals(NEXT_STEP_VALUE_UPGRADE) )
            {
                //
                // Must set these in upgrade context so they will persist across page loads.
                //
                UpgradeManager.getInstance().getContext().
                        setLicenseData(webRequestData.getParameter(SITE_NAME_KEY), webRequestData.getParameter(SERIAL_NO_KEY), webRequestData.getParameter(LICENSE_KEY_KEY));
                // Marking the upgrade in progress lets UpgradeFromGS3Action's validate accept the
                // wizard requests that follow.
                UpgradeManager.getInstance().getContext().setUpgradeInProgress();

                return getDispatchable(UpgradeFromGS3Action.class);
            }
        }

        Dispatchable currentView = UpgradeManager.getInstance().getContext().getDispatchable();
        // With no step set yet, doInitial sets the starting view, and the context is read again to
        // get it.
        if ( currentView == null )
        {
            UpgradeManager.getInstance().doInitial();
            currentView = UpgradeManager.getInstance().getContext().getDispatchable();
        }

        return currentView;
    }
}
