/*
 * Changes the signed-in user's password. When save was pressed, validate compares the MD5Base64
 * encoding of the posted current password with the encoded password of the session's user. It then
 * checks the new password's minimum length and that the new password was typed the same way twice.
 * execute reloads the user by key, stores the encoding of the new password, persists the record,
 * refreshes the session's user and returns to the account view.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;

/**
 * Changes the signed-in user's password, posted from the password page
 * ({@link UserEditPasswordAction}): the current password must match, and the new one is typed twice.
 */
public class UserSavePasswordAction extends UserBaseAction {
    public static final String OLD_PASSWORD_KEY = "oldPassword";
    public static final String PASSWORD_KEY = "password";
    public static final String VERIFY_PASSWORD_KEY = "passwordAgain";
    public static final String SAVE = "save";
    public static final String CANCEL = "cancel";

    @Override
    public boolean authorize() {
        return getWebContext().getLoggedInUserToken() != null;
    }

    @Override
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        if (ButtonTag.isPressed(webRequestData, SAVE)) {
            String oldPassword = webRequestData.getParameter(OLD_PASSWORD_KEY);
            // The null test keeps a missing field away from encode. The comparison is made between
            // encodings because this action and the reset action store only the encoded form.
            v.check(oldPassword != null && MD5Base64.encode(oldPassword).equals(getUser().getPassword()),
                    "The current password is not correct.");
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
            try {
                ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(getUser().getKey());
                // The new password is encoded the same way as in validate, so the next change can
                // match it.
                user.setPassword(MD5Base64.encode(getWebRequestData().getParameter(PASSWORD_KEY)));
                user.setUpdateByUserID(user.getAccountID());
                new ValviZoUserDataBean().persist(user);
                // This refreshes the session's logged-in user so it holds the new password
                // encoding, which validate reads through getUser().
                getWebContext().getSession().updateLoggedInUser();
                getActionMessage().addToPositiveContent("Your password has been changed.");
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error saving the password: " + ex.getMessage(), ex);
            }
        }
        return getDispatchable(UserAccountViewAction.class);
    }
}
