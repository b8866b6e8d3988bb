/*
 * Handles the link from a lost-password email. A valid confirmation key has its expiry pushed out,
 * and the matching user is loaded into the request as targetUser for the reset-password view. An
 * invalid or expired key returns to login with a message. Both authorize and validate depend on
 * the policy allowing lost-password requests.
 */
package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.user.LostPasswordManager;
import com.valvizo.value.ValviZoUser;

public class UserLostPasswordConfirmAction extends UserBaseInitialAction {

    public static final String LOST_PASSWORD_CONFIRMATION_KEY = "key";

    @Override
    public boolean authorize() {
        return CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowLostPasswordRequest();
    }

    @Override
    public boolean validate() {
        return getWebRequestData().hasParameter(LOST_PASSWORD_CONFIRMATION_KEY) && CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowLostPasswordRequest();
    }

    @Override
    public Dispatchable execute() {

        LostPasswordManager lostPasswordManager = LostPasswordManager.getInstance();
        String confrimationKey = getWebRequestData().getParameter(LOST_PASSWORD_CONFIRMATION_KEY);
        // The location cookie is set before the key check, so both outcomes carry it.
        WebClientCookieAccessor.addLocationCookie(getWebContext());
        if (lostPasswordManager.isKeyValid(confrimationKey)) {
            // Set the timeout further out from now
            lostPasswordManager.extendExpiryTime(confrimationKey);

            int accountKey = lostPasswordManager.getAccountKey(confrimationKey);
            // A failure loading the user adds a message but still shows the reset view, without a
            // targetUser attribute.
            try {
                ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(accountKey);
                getWebRequestData().setAttribute("targetUser", user);
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error loading ValviZoUser: " + ex.getMessage(),ex);
            }
            return WebView.userResestLostPasswordView;
        }

        getActionMessage().addToNegativeContent("The confirmation key is either invalid or has expired.");
        return WebView.userLoginView;
    }
}
