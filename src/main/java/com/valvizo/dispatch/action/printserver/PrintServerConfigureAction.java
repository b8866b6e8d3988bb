/*
 * Sends a submission of the configuration form to another action, chosen by which button was
 * pressed. The save button is tested first, then create-and-run, then create-only, so an earlier
 * match wins. Any other submission goes to verification. authorize and validate accept every
 * request.
 */
package com.valvizo.dispatch.action.printserver;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.SaveButtonTag;

public class PrintServerConfigureAction extends WebAction {

    /**
     * These button names are passed to ButtonTag.isPressed to detect which button was submitted.
     */
    public static final String CREATE_AND_RUN_CONFIG_ACTION_KEY = "createAndRun";
    public static final String CREATE_CONFIG_ACTION_KEY = "createConfig";
    public static final String VERIFY_ACTION_KEY = "verify";


    public boolean authorize() {
        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        Dispatchable dispatchable;
        // check to see what the user submitted
        if (SaveButtonTag.isPressed(getWebRequestData())) {
            // user is submitting config changes
            dispatchable = getDispatchable(PrintServerConfigSaveAction.class);
        } else if (ButtonTag.isPressed(getWebRequestData(), CREATE_AND_RUN_CONFIG_ACTION_KEY)) {
            dispatchable = getDispatchable(PrintServerGenerateAndRunConfigAction.class);
        } else if (ButtonTag.isPressed(getWebRequestData(), CREATE_CONFIG_ACTION_KEY)) {
            dispatchable = getDispatchable(PrintServerGenerateConfigAction.class);
        } else {
            // verify configuration
            dispatchable = getDispatchable(PrintServerConfigVerificationAction.class);
        }
        return dispatchable;
    }
}
