/*
 * Shows the cloud printing login page. Because validate only ever sets valid to true, execute
 * clears errorString. It then puts that string and the deviceID request parameter on the request
 * for the login view.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.webaction.user.UserBaseInitialAction;

public class Login extends UserBaseInitialAction {

    private String userName = "";
    /**
     * Package-private flag; validate only ever sets it to true, so execute always clears
     * errorString.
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
        // The deviceID request parameter is passed on as the deviceIDParam request attribute, or
        // as an empty string when the parameter is absent; Home reads a deviceIDParam from the
        // HTTP session instead.
        getWebRequestData().setAttribute("deviceIDParam", ((getWebRequestData().getParameter("deviceID") != null) ? getWebRequestData().getParameter("deviceID") : ""));


        return WebView.netZcoreCloudPrintingLogin;
    }

    /**
     * Ties access to this action to the SYSTEM_POLICY ACL code, as FindPrinter does.
     */
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

}
