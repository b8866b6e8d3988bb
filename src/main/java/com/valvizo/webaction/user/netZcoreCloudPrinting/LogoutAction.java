/*
 * Logs out the cloud-printing user and always returns the cloud-printing login view. When a user
 * is present, a popup session attribute is first copied into the request parameters, then
 * onUserLogoff is called.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;

public class LogoutAction extends com.valvizo.dispatch.action.LogoutAction {

    @Override
    public Dispatchable execute() {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        if (isUserPresent(loggedInUserToken)) {
            WebDispatchSession webDispatchSession = getWebContext().getSession();
            // Read before onUserLogoff, so the value is carried into the request before the
            // session is logged off.
            Object webclientParameter = getWebContext().getSession().getSessionAttribute("popup");
            if (webclientParameter != null){
            getWebRequestData().setParameter("popup", webclientParameter.toString());

            }
            webDispatchSession.onUserLogoff();
        }
        return WebView.netZcoreCloudPrintingLogin;
    }

}
