/*
 * Routes to the upload page when the web context holds a logged-in user token, and to the
 * cloud-printing login page otherwise. Authorisation and validation always pass, so the token
 * check in execute is the only gate. The username and error string fields are plain bean
 * properties that execute neither reads nor sets.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.webaction.user.UserBaseInitialAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Upload extends UserBaseInitialAction {
    private static final Logger log = LoggerFactory.getLogger(Upload.class);
    /**
     * Both default to empty strings, so the getters return "" rather than null until a setter
     * runs.
     */
    private String userName = "";
    private String errorString = "";

    public Upload() {
    }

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

    public boolean validate() {
        return true;
    }

    public boolean authorize() {
        return true;
    }

    public Dispatchable execute() {
        ValviZoUserToken token = null;
        Dispatchable nextView = null;
        token = this.getWebContext().getLoggedInUserToken();
        if (token != null) {
            nextView = WebView.netZcoreCloudPrintingUpload;
        } else {
            nextView = WebView.netZcoreCloudPrintingLogin;
        }

        return nextView;
    }
}
