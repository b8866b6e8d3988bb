/*
 * Logs the current web user out and sends them to an entry page. execute reads the logged-in token
 * and, when it names an account, copies the session's popup attribute into the request, ends the
 * session with onUserLogoff and queues a logout message. It then returns the entry view of the
 * subsystem that the cache maps this class to. authorize and validate accept every request.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.WebDispatchSession;
import com.valvizo.extended.ValviZoUserToken;

public class LogoutAction extends WebAction
{

    public static final boolean isSessionActivator()
    {
        return true;
    }

    @Override
    public boolean authorize()
    {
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
        // This default message is shown only when isUserPresent finds no account on the token.
        String logoutMsg = "You are already logged out.";

        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        if (isUserPresent(loggedInUserToken))
        {
            final WebDispatchSession webDispatchSession = getWebContext().getSession();
            logoutMsg = "User " + loggedInUserToken.getValviZoUser().getAccountID() + " has logged out.";

            // Guests get an empty message, so the length check below adds nothing for them.
            if(loggedInUserToken.isGuestUser())
                logoutMsg = "";

            // Carry the popup setting over to the request before the session is cleared
            Object webclientParameter = getWebContext().getSession().getSessionAttribute("popup");
            if (webclientParameter != null)
                getWebRequestData().setParameter("popup", webclientParameter.toString());

            webDispatchSession.onUserLogoff();
        }

        if( logoutMsg.length() > 0 ) getActionMessage().addToPositiveContent(logoutMsg);
        return CacheManager.getSubSystemCache().determineSubSystem(getClass()).getEntryView();
    }

    /**
     * This is true only when the token, its user and that user's account ID are all non-null.
     */
    public boolean isUserPresent(ValviZoUserToken aToken)
    {
        return (aToken != null) &&
                (aToken.getValviZoUser() != null) &&
                (aToken.getValviZoUser().getAccountID() != null);
    }
}
