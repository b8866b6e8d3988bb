/*
 * Prepares the edit page for a Heartland connector account. validate requires a numeric
 * heartlandKey. In execute, -1 stands for a new entry, with no record and delete disabled. Any
 * other key loads the stored record by account key and records the page in the session's view
 * history. The record, or null, is placed in the request attribute "heartland" for heartlandView
 * to render.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.HeartlandDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Heartland;

public class HeartlandEditAction extends BaseEditSaveAction {
    /**
     * This is the request parameter name that validate and execute read, and that the remembered
     * link uses.
     */
    public static final String HEARTLAND_KEY = "heartlandKey";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.PAYMENT_CONNECTOR;
    }

    @Override
    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    @Override
    public boolean validate() {
        // Because of the if/else, a missing key and a non-numeric key each produce exactly one
        // message.
        boolean valid = true;

        if(!getWebRequestData().hasParameter(HEARTLAND_KEY)) {
            getActionMessage().addToNegativeContent("Cannot proceed when no Heartland key is specified.");
            valid = false;
        } else {
            String heartlandKey = getWebRequestData().getParameter(HEARTLAND_KEY);
            if (!InputCheck.isNumeric(heartlandKey)) {
                getActionMessage().addToNegativeContent("Cannot proceed when invalid Heartland key is specified: " + heartlandKey);
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public Dispatchable execute() {
        Heartland heartland = null;

        try {
            int heartlandKey = Integer.parseInt(getWebRequestData().getParameter(HEARTLAND_KEY));
            // A key of -1 marks a new account, so nothing is loaded and the delete option is
            // turned off.
            if(heartlandKey == -1) {
                setAllowDelete(false);
            } else {
                heartland = new HeartlandDataBean().getHeartlandByAccountKey(heartlandKey);

                // The remembered link reuses the requested key, while the label comes from the
                // loaded record's account ID.
                getWebContext().getSession().rememberView(getActionURI(HeartlandEditAction.class, HEARTLAND_KEY + "=" + heartlandKey), "Heartland: " + heartland.getAccountID());
            }
        } catch (Exception ex) {
            // The page still renders after a failure, with heartland null if the load failed and
            // populated if only the history step failed.
            getActionMessage().addToNegativeContent("Error retrieving Heartland entry: " + ex.getMessage(), ex);
        }

        getWebRequestData().setAttribute("heartland", heartland);
        return WebView.heartlandView;
    }
}
