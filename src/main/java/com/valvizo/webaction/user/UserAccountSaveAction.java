/*
 * Handles the My Account save post. authorize admits only a signed-in user who is not a guest, and
 * validate rejects an email that is filled in but fails the address check. When the save button
 * was pressed, execute reloads the user's record by key, copies the three posted fields onto it
 * and persists it, then refreshes the session's logged-in user. Success or the exception text goes
 * into the action message, and the account view is shown whether or not anything was saved.
 */
package com.valvizo.webaction.user;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;

/**
 * Saves the name and email address the signed-in user edits on the My Account page.
 */
public class UserAccountSaveAction extends UserBaseAction {
    public static final String FIRSTNAME_KEY = "firstName";
    public static final String LASTNAME_KEY = "lastName";
    public static final String EMAIL_KEY = "email";
    public static final String SAVE = "save";

    @Override
    public boolean authorize() {
        return getWebContext().getLoggedInUserToken() != null && !getUser().isGuestUser();
    }

    @Override
    public boolean validate() {
        String email = getWebRequestData().getParameter(EMAIL_KEY);
        Validator v = new Validator();
        // An empty email passes, so the field may be left blank; only a filled-in value has to be
        // a valid address.
        v.check(StrUtil.isEmpty(email) || InputCheck.isValidEmailAddress(email), "Account Email must be a valid email address.");
        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        if (ButtonTag.isPressed(webRequestData, SAVE)) {
            try {
                // The record is loaded fresh by key rather than edited on the session user, so
                // fields that are not on this form keep their stored values.
                ValviZoUser user = new ValviZoUserDataBean().getUserByAccountKey(getUser().getKey());
                user.setFirstName(webRequestData.getParameter(FIRSTNAME_KEY));
                user.setLastName(webRequestData.getParameter(LASTNAME_KEY));
                user.setEmail(webRequestData.getParameter(EMAIL_KEY));
                // The account is recorded as its own updater.
                user.setUpdateByUserID(user.getAccountID());
                new ValviZoUserDataBean().persist(user);
                // Without this refresh the session's copy of the user would still hold the old
                // name and email.
                getWebContext().getSession().updateLoggedInUser();
                getActionMessage().addToPositiveContent("Your account has been saved.");
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Error saving the account: " + ex.getMessage(), ex);
            }
        }
        return getDispatchable(UserAccountViewAction.class);
    }
}
