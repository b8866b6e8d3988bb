package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * Shows the redirect view for the URI held in the returnUri request attribute. A logged-in user is
 * required.
 */
public class RedirectViewAction extends WebAction {

    /**
     * The key to retrieve the redirect URI from the web request data.
     */
    public static final String REDIRECT_URI_KEY = "returnUri";

    /**
     * User must be logged in to authorized.
     * @return True if the used is logged in, otherwise false.
     */
    public boolean authorize() {

        if (this.getWebContext().getLoggedInUserToken() == null) {
            return false;
        }
        return true;
    }

    /**
     * Redirect validates automatically since it will just continue onto the
     * execute method.
     * @return Always true.
     */
    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {

        // This is read as an attribute, not a request parameter, and stored back unchanged. A null
        // value passes through as null.
        String returnUri = ((String) this.getWebRequestData().getAttribute(REDIRECT_URI_KEY));

        this.getWebRequestData().setAttribute(REDIRECT_URI_KEY, returnUri);
        return WebView.redirectView;

    }
}
