/*
 * Drives the lost-password form, which is reachable only when the system policy allows
 * lost-password requests. Validate requires an email parameter when Submit is pressed, and execute
 * either files the request, returns to login on Cancel, or shows the form. LostPasswordManager
 * generates the request from the email and the location ID found in the client's location cookie.
 */
package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.user.LostPasswordManager;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

public class UserLostPasswordAction extends UserBaseInitialAction {

    public static final String EMAIL_KEY = "email";

    // Buttons available
    public static final String CONFIRM_BUTTON = "Submit";
    public static final String CANCEL_BUTTON = "Cancel";

    @Override
    public boolean authorize() {
        return CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowLostPasswordRequest();
    }

    @Override
    public boolean validate() {

        Validator validator = new Validator();
        // Only the presence of the email parameter is checked, not its content, so an empty value
        // still passes.
        if (ButtonTag.isPressed(getWebRequestData(), CONFIRM_BUTTON)) {
            validator.check(getWebRequestData().hasParameter(EMAIL_KEY), "An email address is required.");
        }

        return checkValidator(validator);
    }

    @Override
    public Dispatchable execute() {
        Dispatchable result = null;


        if (ButtonTag.isPressed(getWebRequestData(), CONFIRM_BUTTON)) {
            if (getWebRequestData().hasParameter(EMAIL_KEY)) {
                String email = getWebRequestData().getParameter(EMAIL_KEY);

                // Get the web client location ID
                String clientLocationId = WebClientCookieAccessor.findLocation(getWebRequestData().getRequest());

                LostPasswordManager lostPasswordManager = LostPasswordManager.getInstance();
                String generatedRequest = lostPasswordManager.generateLostPasswordRequest(email, clientLocationId);

                // An empty return string means the request succeeded, and any other string is
                // shown as the error. Both outcomes lead back to the login view.
                if (generatedRequest.isEmpty()) {
                    getActionMessage().addToPositiveContent("An email has been sent with further instructions on resetting your"
                            + " password.");
                } else {
                    // If the generated request returns anything other than nothing, then its an error string/code
                    getActionMessage().addToNegativeContent(generatedRequest);
                }

                result = WebView.userLoginView;
            }
        } else if (ButtonTag.isPressed(getWebRequestData(), CANCEL_BUTTON)) {
            result = WebView.userLoginView;
        } else {
            // Any request without either button, such as the first visit, shows the form.
            result = WebView.userLostPasswordView;
        }


        return result;
    }
}
