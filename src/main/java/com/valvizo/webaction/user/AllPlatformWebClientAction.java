package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.WebView;

/**
 * Shows the web client downloads for every platform; each one is fetched through
 * {@link WebClientDownloadAction}.
 */
public class AllPlatformWebClientAction extends WebAction {

    @Override
    public boolean authorize() {
        return true;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        // Stores the host name the request was sent to under hostName for the view. Anyone may
        // open this page, signed in or not.
        getWebContext().setAttribute("hostName", getRequestedHostName());
        return WebView.userAllPlatformWebClientView;
    }
}
