/*
 * Sends any logged-in user to the support link index through the redirect servlet. authorize only
 * checks that a token exists. execute puts the index view's path into the request attribute
 * "redirectUrl" and returns the redirect servlet view.
 */
package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;

public class SupportViewAction extends WebAction
{
    
    public SupportViewAction()
    {

    }

    
    @Override
    public boolean authorize()
    {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

        // There is no role check: any logged-in user is authorized, and only a missing token is
        // refused.
        if (loggedInUserToken == null)
            return false;

        return true;
        
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        // Redirect to the support link index.
        getWebRequestData().setAttribute("redirectUrl", WebView.supportLinkIndexView.getPathName());
        
        // The redirect servlet view is returned, and it receives its target through the
        // redirectUrl attribute set just above.
        return WebView.redirectServlet;
        
    }
    
}
