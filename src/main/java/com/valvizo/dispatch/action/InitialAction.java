package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.webaction.user.UserPopupAction;

/**
 * This action is the first action that a new web session encounters and is used
 * to route the user to an appropriate initial view.
 *
 */
public class InitialAction extends WebAction
{

    /**
     * Marks this action as a session activator.
     */
    public static final boolean isSessionActivator()
    {
        return true;
    }

    public InitialAction()
    {
        super();

    }

    /**
     * Anyone can enter this action!
     */
    @Override
    public boolean authorize()
    {
        return true;
    }

    /**
     * There is nothing to validate.
     */
    @Override
    public boolean validate()
    {
        return true;
    }

    /**
     * Examines the login state and the local port of the request to determine
     * what to make the user's first view.
     */
    @Override
    public Dispatchable execute()
    {

        // Both ports are logged, but the routing below uses only the local port.
        if(SystemProperties.getInstance().isExtremeLoggingEnabled())
        {
            log.debug("Requested ServerPort is " + getWebContext().getHttpRequest().getServerPort() + " LocalPort: " + getWebContext().getHttpRequest().getLocalPort() + ".");
        }

        // This must stay before the next check. Both match the admin TLS port, and only a
        // logged-in user may skip the login and go to the admin home.
        if(getWebContext().getLoggedInUserToken() != null
                && (getWebContext().getHttpRequest().getLocalPort()
                == SystemProperties.getInstance().getGTXAdminTLSPort()))
        {
            return getDispatchable(AdminHomeAction.class);
        }
        if((getWebContext().getHttpRequest().getLocalPort()
                == SystemProperties.getInstance().getGTXAdminTLSPort()))
        {
            return WebView.adminLoginView;
        }
        // Port 443 gets the admin login. Only plain port 80 opens the user popup, and any other
        // port falls through to the admin login.
        if((getWebContext().getHttpRequest().getLocalPort()
                == 443))
        {
            return WebView.adminLoginView;
        }
        if((getWebContext().getHttpRequest().getLocalPort()
                == 80))
        {
            return getDispatchable(UserPopupAction.class);
        }
        return WebView.adminLoginView;
    }

}
