/*
 * Marks the session as a web client by setting the popup session attribute to true, then
 * dispatches to UserLoginAction. Because the attribute is already set, that action's execute skips
 * its own web-client detection. Anyone can reach it, since authorize and validate always pass.
 */
package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class UserPopupAction extends UserBaseInitialAction {

    private static final Logger log = LoggerFactory.getLogger(UserPopupAction.class);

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
        if(getWebRequestData().hasParameter("client")) {
            String clientKeyStr = getWebRequestData().getParameter("client");
            try {
                if(clientKeyStr.startsWith(": ")) {
                    clientKeyStr = clientKeyStr.substring(2);
                }
                UUID clientKey = UUID.fromString(clientKeyStr);
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }
        getWebContext().getSession().setSessionAttribute(UserLoginAction.WEB_CLIENT_PARAMETER_KEY, Boolean.TRUE);
        return getDispatchable(UserLoginAction.class);
    }
}
