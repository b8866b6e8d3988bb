/*
 * Ties account actions to the VALVIZO_USERS access code and names the request parameter that
 * carries an account key.
 */
package com.valvizo.dispatch.action;

import com.valvizo.types.ACLCode;

/**
 * Base class for user account related actions.
 */
@SuppressWarnings("serial")
public abstract class AccountBaseAction extends BaseEditSaveAction {
    
    public static final String ACCOUNT_KEY = "accountKey";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.VALVIZO_USERS;
    }

}
