package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * Opens the sign-up page, which posts the new account to {@link UserCreateAccountAction}.
 */
public class UserSignUpAction extends UserBaseAction {

    @Override
    public boolean authorize() {
        // Open to every visitor, including those who are not signed in.
        return true;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        return WebView.userCreateAccount;
    }
}
