package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.ValviZoUserToken;

/**
 * The administrator's home: the Home menu entry and the header logo lead here, and it goes on to
 * the Control Center.
 */
public class AdminHomeAction extends WebAction
{
    /**
     * Only a logged-in administrator has a home here.
     */
    @Override
    public boolean authorize()
    {
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        return token != null && token.getMembership().isAdmin();
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        // This action has no view of its own; an authorized request always goes on to
        // ControlCenterAction.
        return getDispatchable(ControlCenterAction.class);
    }
}
