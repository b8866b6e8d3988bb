/*
 * Finishes a lost password reset. authorize depends only on the system policy allowing lost
 * password requests, not on a signed-in user. When save was pressed, validate checks the new
 * password's minimum length and that both entries match. execute then rechecks the posted
 * confirmation key, loads the account the key belongs to, stores the encoded new password and
 * consumes the key. Every path ends on the login view.
 */
package com.valvizo.webaction.user;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.user.LostPasswordManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;

/**
 * Sets the new password posted from the reset page that {@link UserLostPasswordConfirmAction} opened
 * for a lost password confirmation key, and uses the key up.
 */
public class UserResetLostPasswordAction extends UserBaseAction {
    public static final String PASSWORD_KEY = "password";
    public static final String VERIFY_PASSWORD_KEY = "passwordAgain";
    public static final String SAVE = "save";
    public static final String CANCEL = "cancel";

    @Override
    public boolean authorize() {
        return CacheManager.getSystemPolicyCache().getSystemPolicy().isAllowLostPasswordRequest();
    }

    @Override
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        if (ButtonTag.isPressed(webRequestData, SAVE)) {
            v.check(InputCheck.isStringMinLength(webRequestData.getParameter(PASSWORD_KEY), ValviZoUser.MIN_PASSWORD_LENGTH),
                    "The Password must be a minimum length of " + ValviZoUser.MIN_PASSWORD_LENGTH + " characters.");
            v.check(InputCheck.isMatch(webRequestData.getParameter(PASSWORD_KEY), webRequestData.getParameter(VERIFY_PASSWORD_KEY)),
                    "The same Password must be typed in twice.");
        }
        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        if (ButtonTag.isPressed(getWebRequestData(), SAVE)) {
            LostPasswordManager lostPasswordManager = LostPasswordManager.getInstance();
            String key = getWebRequestData().getParameter(UserLostPasswordConfirmAction.LOST_PASSWORD_CONFIRMATION_KEY);
            // The key is rechecked on the post itself, so a key that is unknown or has expired
            // changes nothing and only shows this message.
            if (!lostPasswordManager.isKeyValid(key)) {
                getActionMessage().addToNegativeContent("The confirmation key is either invalid or has expired.");
                return WebView.userLoginView;
            }
            try {
                ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(lostPasswordManager.getAccountKey(key));
                // The password is stored as its MD5Base64 encoding, and UserSavePasswordAction
                // compares the current password against that same encoding, so the two actions
                // must encode alike.
                user.setPassword(MD5Base64.encode(getWebRequestData().getParameter(PASSWORD_KEY)));
                user.setUpdateByUserID(user.getAccountID());
                new ValviZoUserDataBean().persist(user);
                // The key is consumed only after persist succeeded; if persist throws, the catch
                // runs and the key stays as it was.
                lostPasswordManager.consumeLostPasswordRequest(key);
                getActionMessage().addToPositiveContent("Your password has been reset. You may now log in to your account.");
                // The account ID is put into the request's username parameter for the login view
                // that follows.
                getWebRequestData().setParameter("username", user.getAccountID());
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error resetting the password: " + ex.getMessage(), ex);
            }
        }
        return WebView.userLoginView;
    }
}
