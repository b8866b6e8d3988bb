/*
 * Creates a user account bound to an LDAP authentication profile, taking the login name and the
 * profile key from the request. authorize and validate gate the request. execute builds a login
 * request, looks up the profile and asks the authentication manager to create the user. If the
 * creator holds the cashier role, execute also records a no-charge journal entry. On success it
 * puts the new account key on the request and dispatches to the account edit action. Any failure
 * adds an error message and falls back to the account search action.
 */
package com.valvizo.dispatch.action;

import com.valvizo.authentication.AuthenticationManager;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.CashierJournalDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.CashierEventType;
import com.valvizo.types.CashierPaymentType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.CashierJournal;

import java.sql.Timestamp;

/**
 * Creates a new account.
 */
@SuppressWarnings("serial")
public class AccountCreateAction extends WebAction {

    public static final String LDAP_PROFILE_KEY = "ldapProfileKey";

    @Override
    public boolean authorize() {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        if (loggedInUserToken == null) {
            return false;
        }

        // The caller must be an admin and must also have write access to either VALVIZO_USERS or
        // CASHIER_ROLE; having one of the two is enough.
        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }

        if(!loggedInUserToken.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS) &&
           !loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean validate() {
        Validator validator = new Validator();

        // Both checks feed one Validator, so a request missing both values reports both messages
        // at once.
        validator.check(!StrUtil.isEmpty(getWebRequestData().getParameter("loginName")),
                        "Account ID is required when directly creating an account.");
        validator.check(InputCheck.isInt(getWebRequestData().getParameter(LDAP_PROFILE_KEY)),
                        "LDAP Profile key is required when directly creating an account.");

        return checkValidator(validator);
    }

    @Override
    public Dispatchable execute() {
        try {
            // This relies on validate having required an integer here. A non-numeric value would
            // throw NumberFormatException, which the catch below reports.
            int ldapKey = Integer.parseInt(getWebRequestData().getParameter(LDAP_PROFILE_KEY));

            LoginRequestToken creationRequestToken = new LoginRequestToken();
            creationRequestToken.setUsername(getWebRequestData().getParameter("loginName"));

            AuthProfile authProfile = new AuthProfileDataBean().getByAuthTypeAndKey(
                AuthenticationType.LDAP,
                ldapKey);

            ValviZoUserToken createdUser = new AuthenticationManager().createUser(
                creationRequestToken,
                authProfile);
            if (createdUser == null) {
                // A null result becomes an exception so that it follows the same error path as any
                // other creation failure.
                throw new AppException("Failed to create user.");
            }

            ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

            // If going through the cashier role, the charge is 0.  Insert a history object just
            // to make it obvious that the account was created by a user with a cashier role.
            if(loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
                // The journal insert runs in its own new work unit, bracketed by begin and end,
                // separate from the account creation.
                SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();
                workUnit.begin();

                CashierJournal cashierJournalEntry = new CashierJournal();
                cashierJournalEntry.setAccountKey(loggedInUserToken.getValviZoUser().getKey());
                cashierJournalEntry.setEventType(CashierEventType.NewUser);
                cashierJournalEntry.setEventDate(new Timestamp(System.currentTimeMillis()));
                cashierJournalEntry.setTargetAccountId(createdUser.getValviZoUser().getAccountID());
                cashierJournalEntry.setCashierPaymentType(CashierPaymentType.NoCharge);
                cashierJournalEntry = (new CashierJournalDataBean(workUnit)).persist(cashierJournalEntry);

                workUnit.end();
            }

            getActionMessage().addToPositiveContent("Account created successfully.");
            // Unless the system policy always authenticates, the new account has no password, so
            // the message tells the admin to reset the pin.
            if (!CacheManager.getSystemPolicyCache().getSystemPolicy().isAlwaysAuth()) {
                getActionMessage().addToPositiveContent("The account currently has no password.  " +
                                                        "Please reset the pin to allow the user to login.");
            }

            // The new account's key is written as the ACCOUNT_KEY parameter before dispatching to
            // the edit action, so the edit step works on the account just created.
            getWebRequestData().setParameter(AccountBaseAction.ACCOUNT_KEY, Integer.toString(createdUser.getValviZoUser().getKey()));
            return getDispatchable(AccountEditAction.class);

        } catch (Exception ex) {
            // Every exception raised in the try block ends here, and control falls through to the
            // search action instead of the edit action.
            getActionMessage().addToNegativeContent("Error creating account", ex);
        }

        return getDispatchable(AccountSearchAction.class);
    }
}
