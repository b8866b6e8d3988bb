package com.valvizo.webaction.user;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;

/**
 * Opens the page on which the signed-in user sets the Print/Copy PIN; it posts to
 * {@link UserSaveCopyPINAction}.
 */
public class UserSetCopyPINAction extends UserBaseAction {

    @Override
    public boolean authorize() {
        // Only a signed-in user may open the PIN page; authorize fails when no user token is
        // present.
        return getWebContext().getLoggedInUserToken() != null;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        return WebView.userCopyPINView;
    }
}
