/*
 * Prepares the edit page for an Odyssey PCS connector account. validate requires a numeric
 * cbordKey. execute treats -1 as a new entry, with no record and delete disabled. Any other key
 * loads the stored record and records the page in the session's view history. The record, or null,
 * goes into the request attribute "cbord" for odysseypcsView.
 */
package com.valvizo.dispatch.action.connector;

import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.CBORDOdysseyPCS;

public class CBORDOdysseyPCSEditAction extends BaseEditSaveAction {
    /**
     * The save action uses this constant to build its link back to this page, so renaming it
     * changes both.
     */
    public static final String CBORD_KEY = "cbordKey";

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
        // The checks are if/else, so at most one message is added: either the key is missing or it
        // is not numeric.
        boolean valid = true;

        if(!getWebRequestData().hasParameter(CBORD_KEY)) {
            getActionMessage().addToNegativeContent("Cannot proceed when no CBORD Odyssey PCS key is specified.");
            valid = false;
        } else {
            String cbordKey = getWebRequestData().getParameter(CBORD_KEY);
            if (!InputCheck.isNumeric(cbordKey)) {
                getActionMessage().addToNegativeContent("Cannot proceed when invalid CBORD Odyssey PCS key is specified: " + cbordKey);
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public Dispatchable execute() {
        CBORDOdysseyPCS cbord = null;

        try {
            int cbordKey = Integer.parseInt(getWebRequestData().getParameter(CBORD_KEY));
            // A key of -1 means a new account is being created, so nothing is loaded and delete is
            // not offered.
            if(cbordKey == -1) {
                setAllowDelete(false);
            } else {
                cbord = new CBORDOdysseyPCSDataBean().getCBordByAccountKey(cbordKey);

                // The remembered link uses the loaded record's key and is labelled with its
                // account ID.
                getWebContext().getSession().rememberView(getActionURI(CBORDOdysseyPCSEditAction.class, CBORD_KEY + "=" + cbord.getKey()), "CBORD: " + cbord.getAccountID());
            }
        } catch (Exception ex) {
            // After a failure the view still renders, with cbord null if loading failed or holding
            // the record if only rememberView failed.
            getActionMessage().addToNegativeContent("Error retrieving CBORD Odyssey PCS entry: " + ex.getMessage(), ex);
        }

        getWebRequestData().setAttribute("cbord", cbord);
        return WebView.odysseypcsView;
    }
}
