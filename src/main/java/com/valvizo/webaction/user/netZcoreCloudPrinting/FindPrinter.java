/*
 * Shows the find-printer page of the cloud printing area. validate always accepts and sets valid,
 * so execute clears errorString, puts it on the request as the errorString attribute and returns
 * the find-printer view.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.webaction.user.UserBaseInitialAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindPrinter extends UserBaseInitialAction {

    private static final Logger log = LoggerFactory.getLogger(FindPrinter.class);
    private String userName = "";
    /**
     * Package-private flag set by validate and read by execute; because validate only ever sets it
     * to true, execute always clears errorString.
     */
    boolean valid = true;
    private String errorString = "";

    public String getUsername() {
        return this.userName;
    }

    public void setUsername(String userName) {
        this.userName = userName;
    }

    public String getErrorString() {
        return this.errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * This does no deep checking; the request is always accepted.
     *
     * @return boolean
     */
    public boolean validate() {

        valid = true;

        return true;
    }

    /**
     * authorize
     *
     * @return boolean
     */
    @Override
    public boolean authorize() {
        return true;
    }

    /**
     * execute
     *
     * @return Dispatchable
     */
    public Dispatchable execute() {
        if (valid) {
            errorString = "";
        }

        getWebRequestData().setAttribute("errorString", errorString);
        return WebView.netZcoreCloudPrintingFindPrinter;
    }

    /**
     * Ties access to this action to the SYSTEM_POLICY ACL code.
     */
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

}
