package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

/**
 * Adds an account to a class or removes it from one, from the class membership part of the
 * account page, then shows the account again.
 */
public class AccountUpdateMemberAction extends WebAction {
	/** combobox / hidden input with the class to add or remove */
	public static final String CLASS_KEY = "classKey";
	/** button adding the account to the class */
	public static final String ADD_MEMBER_ACTION_KEY = "addMember";
	/** button removing the account from the class */
	public static final String REMOVE_MEMBER_ACTION_KEY = "removeMember";

	/** Same rule as the class assignment right of the account page */
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		// The token is checked for null before its membership is used.
		if (token == null || !token.getMembership().isAdmin()) {
			return false;
		}
		// Read access to SUPPORT_ADMIN is enough here, unlike the bulk class add in
		// AccountTasksAction.
		return token.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)
				|| token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
	}

	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		Validator v = new Validator();
		v.check(InputCheck.isInt(webRequestData.getParameter(AccountBaseAction.ACCOUNT_KEY)), "No account has been specified");
		v.check(InputCheck.isInt(webRequestData.getParameter(CLASS_KEY)), "No class has been specified");
		return checkValidator(v);
	}

	public Dispatchable execute() {
		WebRequestData webRequestData = getWebRequestData();
		// These are parsed outside the try because validate has already checked that both values
		// are ints.
		int accountKey = Integer.parseInt(webRequestData.getParameter(AccountBaseAction.ACCOUNT_KEY));
		int classKey = Integer.parseInt(webRequestData.getParameter(CLASS_KEY));
		try {
			if (ButtonTag.isPressed(webRequestData, REMOVE_MEMBER_ACTION_KEY)) {
				// The manager returns its own result message, and that message is shown as it is.
				getActionMessage().addToProperContent(new ValviZoUserManager().deleteClassMember(accountKey, classKey));
			} else if (ButtonTag.isPressed(webRequestData, ADD_MEMBER_ACTION_KEY)) {
				String accountID = getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID();
				new ValviZoUserManager().updateInternalClassMember(accountKey, classKey, accountID);
				getActionMessage().addToPositiveContent("Account class membership has been updated successfully.");
			} else {
				// When neither button was pressed, the user goes to invalidUsage() instead of back
				// to the account page.
				return invalidUsage();
			}
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Error updating class membership", ex);
		}
		return getDispatchable(AccountEditAction.class);
	}
}
