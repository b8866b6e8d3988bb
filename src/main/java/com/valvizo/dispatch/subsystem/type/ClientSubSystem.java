/*
 * Supplies the client's subsystem: a fixed set of user action classes and a replaceable entry view
 * that starts as the user login view. The SubSystem constructor calls registerActions before this
 * class's field initializers run, so the action list is filled first and entryView is assigned
 * afterwards. registerActions must therefore not read entryView, which is still null at that
 * point. Equality, hashing and per-subsystem session data all go by class name, so every
 * ClientSubSystem instance shares one session slot and compares equal whatever entry view it
 * holds.
 */
package com.valvizo.dispatch.subsystem.type;

import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.webaction.user.AllPlatformWebClientAction;
import com.valvizo.webaction.user.UserAccountClearTitlesAction;
import com.valvizo.webaction.user.UserAccountReprintAction;
import com.valvizo.webaction.user.UserAccountSaveAction;
import com.valvizo.webaction.user.UserAccountViewAction;
import com.valvizo.webaction.user.UserAddValueAction;
import com.valvizo.webaction.user.UserCreateAccountAction;
import com.valvizo.webaction.user.UserCreditCardCheckStatusAction;
import com.valvizo.webaction.user.UserCreditCardConfirmAction;
import com.valvizo.webaction.user.UserCreditCardDepositAction;
import com.valvizo.webaction.user.UserCreditCardRemoteDepositAction;
import com.valvizo.webaction.user.UserCreditCardRemoteReceiptAction;
import com.valvizo.webaction.user.UserEditPasswordAction;
import com.valvizo.webaction.user.UserLinkMobileUserAction;
import com.valvizo.webaction.user.UserLoginAction;
import com.valvizo.webaction.user.UserLogoutAction;
import com.valvizo.webaction.user.UserLostPasswordAction;
import com.valvizo.webaction.user.UserLostPasswordConfirmAction;
import com.valvizo.webaction.user.UserPollPrintJobNotificationAction;
import com.valvizo.webaction.user.UserPopupAction;
import com.valvizo.webaction.user.UserPrintJobRedirectAction;
import com.valvizo.webaction.user.UserPrintJobSelectionAction;
import com.valvizo.webaction.user.UserPrinterConnectAction;
import com.valvizo.webaction.user.UserPrinterDirectoryAction;
import com.valvizo.webaction.user.UserResetLostPasswordAction;
import com.valvizo.webaction.user.UserSaveCopyPINAction;
import com.valvizo.webaction.user.UserSavePasswordAction;
import com.valvizo.webaction.user.UserSetCopyPINAction;
import com.valvizo.webaction.user.UserSignUpAction;
import com.valvizo.webaction.user.UserSubmitJobAction;
import com.valvizo.webaction.user.UserSubmitJobSubmitAction;
import com.valvizo.webaction.user.WebClientDownloadAction;
import com.valvizo.webaction.user.netZcoreCloudPrinting.UserUploadAction;

/**
 * Registers the user actions of the client against this subsystem.
 */
public class ClientSubSystem extends SubSystem {

    /** The view that will be displayed when a user enters the subsystem. */
    private View entryView = WebView.userLoginView;

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#getEntryView()
     */
    @Override
    public View getEntryView() {
        // Returns the user login view unless setEntryView has replaced it; a null passed to
        // setEntryView is returned as is.
        return entryView;
    }

    /**
     * Changes only this instance; other ClientSubSystem instances keep their own entry view even
     * though equals treats them as the same subsystem.
     */
    public void setEntryView(final View viewToUse) {
        entryView = viewToUse;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.subsystem.SubSystem#registerActions()
     */
    @Override
    public void registerActions() {
        // Register the user actions for the client
        registerAction(AllPlatformWebClientAction.class);
        // Entries are appended in call order, which is the order getActionClasses later returns;
        // the list does not reject duplicates, so a class registered twice appears twice.
        registerAction(WebClientDownloadAction.class);
        registerAction(UserAccountClearTitlesAction.class);
        registerAction(UserAccountReprintAction.class);
        registerAction(UserAccountSaveAction.class);
        registerAction(UserAccountViewAction.class);
        registerAction(UserAddValueAction.class);
        registerAction(UserCreateAccountAction.class);
        registerAction(UserCreditCardConfirmAction.class);
        registerAction(UserCreditCardDepositAction.class);
        registerAction(UserCreditCardCheckStatusAction.class);
        registerAction(UserEditPasswordAction.class);
        registerAction(UserSetCopyPINAction.class);
        registerAction(UserPopupAction.class);
        // Login and logout are registered like any other action; the subsystem holds no login
        // logic itself, only the list of classes it allows to run.
        registerAction(UserLoginAction.class);
        registerAction(UserLogoutAction.class);
        registerAction(UserLostPasswordAction.class);
        registerAction(UserLostPasswordConfirmAction.class);
        registerAction(UserPollPrintJobNotificationAction.class);
        registerAction(UserPrinterConnectAction.class);
        registerAction(UserPrinterDirectoryAction.class);
        registerAction(UserPrintJobSelectionAction.class);
        registerAction(UserResetLostPasswordAction.class);
        registerAction(UserSavePasswordAction.class);
        registerAction(UserSaveCopyPINAction.class);
        registerAction(UserSignUpAction.class);
        registerAction(UserSubmitJobAction.class);
        registerAction(UserSubmitJobSubmitAction.class);
        registerAction(UserCreditCardRemoteDepositAction.class);
        registerAction(UserCreditCardRemoteReceiptAction.class);
        registerAction(UserPrintJobRedirectAction.class);
        registerAction(UserUploadAction.class);
        registerAction(UserLinkMobileUserAction.class);
    }
}
