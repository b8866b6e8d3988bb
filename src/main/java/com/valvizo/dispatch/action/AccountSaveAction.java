/*
 * Handles the admin form that creates, edits or deletes one user account. validate checks the
 * request fields and execute assumes those checks passed, for example that the account key parses.
 * execute loads the stored account by its key through getAccountFromJspData, copies the form
 * fields onto it, and then acts on the pressed button. It can delete the account through the user
 * manager, save it through persistAccount, or save it and clear the form for another entry. The
 * resulting account goes back to the page as the "account" request attribute. Deleting an account,
 * and creating a new one as a user with cashier write access, each adds a cashier journal entry in
 * its own work unit.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.CashierJournalDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AccessLevel;
import com.valvizo.types.CashierEventType;
import com.valvizo.types.CashierPaymentType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Account;
import com.valvizo.value.CashierJournal;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

/**
 * Request fields are read by the constant keys below, so each constant must match the input name
 * used on the account edit page.
 */
public class AccountSaveAction extends WebAction {
	/** hidden input key */
	public final static String ACCOUNT_KEY = "accountKey";
	/** textbox */
	public final static String ACCOUNTID_KEY = "loginName";
	/** textbox */
	public final static String FIRSTNAME_KEY = "firstName";
	/** textbox */
	public final static String LASTNAME_KEY = "lastName";
	/** textbox */
	public final static String EMAIL_KEY = "email";
	/** textbox */
	public final static String CARDNO_KEY = "cardNo";
	/** textbox */
	public final static String REFNUM_KEY = "refNum";
	/** password */
	public final static String PASSWORD_KEY = "password";
	/** password */
	public final static String VERIFYPASSWORD_KEY = "passwordAgain";
	/** textbox */
	public static final String COPYPIN_KEY = "copyPin";
	/** checkbox */
	public final static String ACTIVE_KEY = "active";
	/** checkbox */
	public final static String CREDITHOLD_KEY = "creditHold";
	/** combobox key */
	public final static String CLASS_KEY = "classKey";
	/** combobox key */
	public final static String VENDOR_KEY = "vendorKey";
	/** combobox key */
	public final static String CUSTOMER_KEY = "customerKey";
	/** combobox key */
	public final static String RESELLER_KEY = "resellerKey";
	/** combobox key */
	public final static String REGION_KEY = "regionKey";
	/**
	 * combobox key for the account group; when it is absent, execute stores -1 as the group key.
	 */
	public final static String GROUP_KEY = "groupKey";
	/** combobox key */
	public final static String SITE_KEY = "siteKey";

	/** combobox */
	public final static String ACCESS_LEVEL_KEY = "accessLevelKey";
	/** Save and add button key */
	public static final String SAVEANDADDACTION_KEY = "saveAndAdd";

	/** Only admins with write access to users, cashier, site admin or support admin may save accounts */
	public boolean authorize() {
			
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		// A missing token means nobody is logged in, so the request is refused before any
		// membership is read.
		if (token == null) {
			return false;
		}
		// Non-admin users are refused even if their ACL grants one of the write rights below.
		if (!token.getMembership().isAdmin()) {
			return false;
		}
		
		// Write access to any one of these four ACL codes is enough to save or delete an account.
		return(token.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)
		|| token.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)
		|| token.getMembership().hasWriteAccess(ACLCode.SITE_ADMIN)
		|| token.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN));
	}//end authorize


    /**
     * Collects every failed check in one Validator and reports them all together through
     * checkValidator. Database lookups run only for a Save press, and only after the field checks
     * have passed.
     */
    public boolean validate() {
    	
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();

        // A delete request needs only the default-admin guard. Returning here skips the password,
        // login name and uniqueness checks, because deletion does not use those form fields.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            v.check(!String.valueOf(Account.DEFAULT_ADMIN_ACCOUNT_KEY).equals(webRequestData.getParameter(ACCOUNT_KEY)),
                "To prevent system lock-outs, deleting the default admin account is not allowed." +
                "  You may rename it.");
            return checkValidator(v);
        }

        String accountKeyString = webRequestData.getParameter(ACCOUNT_KEY);
        // Stays -1 when the key is missing or not numeric. The isInt check below then records an
        // error, and because the lookups need an error-free validator, they never run with this
        // -1.
        int accountKey = -1;
        try {
        	accountKey = Integer.parseInt(accountKeyString);
        } catch (NumberFormatException ex) {
        	// do nothing
        }
        String accountID = webRequestData.getParameter(ACCOUNTID_KEY);
        String cardNo = webRequestData.getParameter(CARDNO_KEY);
        String copyPIN = webRequestData.getParameter(COPYPIN_KEY);
       
        v.check(InputCheck.isInt(webRequestData.getParameter(ACCOUNT_KEY)), "The account key is not an integer!");

        if (DeleteButtonTag.isPressed(webRequestData)) {
            v.check(!String.valueOf(Account.DEFAULT_ADMIN_ACCOUNT_KEY).equals(accountKeyString),
                "To prevent system lock-outs, deleting the default admin account is not allowed." +
                "  You may rename it.");
        }
        
        // A site admin here can read SITE_ADMIN but cannot write ADMIN_USERS. execute does not let
        // such a user change the login name, so validate neither requires the login name nor
        // checks that it is unique.
        boolean isSiteAdmin = 	getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SITE_ADMIN) && !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        if (!isSiteAdmin)
        	v.check(!StrUtil.isEmpty(accountID), "A login name needs to be specified.");
        
        
        /* A new account needs a password; otherwise the password is checked
         * only when one of the password fields is passed in.
         */		
        boolean needPassword = String.valueOf(Account.NO_ACCOUNT_KEY).equals(accountKeyString);
        // Sending either password field starts the checks, so a form that sends only one field
        // still has it compared against the other.
        boolean settingPassword = webRequestData.hasParameter(PASSWORD_KEY) || webRequestData.hasParameter(VERIFYPASSWORD_KEY);
		if (needPassword || settingPassword) {
			// Both fields must be at least three characters long: "abc" passes and "ab" fails.
			v.check(InputCheck.isStringMinLength(webRequestData.getParameter(PASSWORD_KEY), 3) && InputCheck.isStringMinLength(webRequestData.getParameter(VERIFYPASSWORD_KEY), 3),
				"The Password must be a minimum length of 3 alphanumeric characters");

			v.check(InputCheck.isMatch(webRequestData.getParameter(PASSWORD_KEY), webRequestData.getParameter(VERIFYPASSWORD_KEY)),
				"The same Password must be typed in twice.");
		}

		AccountDataBean accountData = new AccountDataBean();
		// The user bean is built on the account bean's SQL work unit, so both uniqueness lookups
		// go through the same unit.
		ValviZoUserDataBean userData = new ValviZoUserDataBean(accountData.getSqlWorkUnit());
		
        // only do lookups when they are needed
        boolean checkDB = !v.hasErrors() && SaveButtonTag.isPressed(webRequestData);
        
        if (checkDB && !isSiteAdmin) {
            // New account won't have a key, or the key will be NO_ACCOUNT_KEY
        	try {
        		// The current key is passed so that an edited account may keep its own login name.
        		// If the lookup fails, a validation error is recorded, so the save is blocked.
        		boolean accountIdPersistable =
        			accountData.isAccountIDPersistible(accountID, accountKey);
        		v.check(accountIdPersistable,
        			"The login name '" + accountID + "' is already in use by another account");
        	} catch (DataAccessException ex) {
        		v.check(false,
        			"Failed to check if the login name '" + accountID + "' is already in use by another account");
        	}
        }
    
        // The card check runs only if no error has been recorded so far and a card number was
        // given. An empty card number skips it, so more than one account may have no card.
        checkDB = checkDB && !v.hasErrors() && !StrUtil.isEmpty(cardNo);
        if (checkDB) {
        	try {
        		// Gets back the login ID of another account holding this card, or an empty value
        		// if the card is free; a non-empty ID goes into the message.
        		String cardNoInUseByAccountId =
        			userData.getOtherAccountIdForCardNo(cardNo, accountKey);
        		v.check(StrUtil.isEmpty(cardNoInUseByAccountId),
        			"The card no '" + cardNo + "' is already in use by account with ID '" +
        				cardNoInUseByAccountId + '\''
        		);
        	} catch (DataAccessException ex) {
        		v.check(false,
        			"Failed to check if the card no '" + cardNo + "' is already in use by another account");
        	}
        }
        
        
        // Validate CopyPin includes numbers only
        if (!StrUtil.isEmpty(copyPIN)) {
        	// Stops at the first non-digit so the message is added only once; for example, "12a4"
        	// fails at index 2.
        	for (int i = 0; i < copyPIN.length(); i++) {
        		if (!Character.isDigit(copyPIN.charAt(i))) {
        			v.check(false, "Print/Copy PIN must be all numbers");
        			break;
        		}
        	}
        }
        
		// An email field sent empty is allowed and clears the address; only a non-empty value must
		// be a valid email address.
		if (webRequestData.hasParameter(EMAIL_KEY)) {
			// Can set an empty string for emailAddress, but it must be valid if not empty or null
			String emailAddress = webRequestData.getParameter(EMAIL_KEY);
			if (emailAddress != null && !emailAddress.isEmpty()) {
				v.check(InputCheck.isValidEmailAddress(emailAddress), "Account Email must be a valid email address.");
			}
		}
        
		// With cloud printing on, an existing user found by the submitted login name who has
		// SITE_ADMIN read access must be tied to a customer or a site. For example, customer "0"
		// with site "7" passes, while "0" for both fails. If the lookup throws, the trace is
		// printed and this check does not run.
		if (webRequestData.getParameter(ACCOUNTID_KEY) != null && SystemProperties.getInstance().isCloudPrinting()){
			ValviZoUserManager userManager;
	        try {
	            userManager = new ValviZoUserManager();
	            ValviZoUserToken valviZoUserToken = userManager.getValviZoUserToken(webRequestData.getParameter(ACCOUNTID_KEY));
	            if (valviZoUserToken != null)
	            	if (valviZoUserToken.getMembership().hasReadAccess(ACLCode.SITE_ADMIN))
	            		v.check((InputCheck.isInt(webRequestData.getParameter(CUSTOMER_KEY)) && Integer.parseInt( webRequestData.getParameter(CUSTOMER_KEY)) > 0)
	            				||(InputCheck.isInt(webRequestData.getParameter(SITE_KEY)) && Integer.parseInt( webRequestData.getParameter(SITE_KEY)) > 0), "Site Admin must have either Customer or Site set");
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
        return checkValidator(v);
    }//end validate


    /**
     * Starts from the stored account, or a new empty one, and overlays the form values. It then
     * deletes, saves, or saves and clears depending on the button; the destination defaults to the
     * edit page.
     */
    public Dispatchable execute() {
    	
        WebRequestData webRequestData = getWebRequestData();
        ValviZoUser account = getAccountFromJspData();
        boolean isSiteAdmin = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SITE_ADMIN) && !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        // These fields are copied for every caller, including site admins.
        account.setLastName(webRequestData.getParameter(LASTNAME_KEY));
        account.setFirstName(webRequestData.getParameter(FIRSTNAME_KEY));
        account.setRefNo(webRequestData.getParameter(REFNUM_KEY));
        account.setEmail(webRequestData.getParameter(EMAIL_KEY));
        account.setCardNo(webRequestData.getParameter(CARDNO_KEY));
        // When the PIN field is absent, the PIN becomes an empty string rather than keeping its
        // stored value.
        if (webRequestData.hasParameter(COPYPIN_KEY)) {
        	account.setCopyPin(webRequestData.getParameter(COPYPIN_KEY));
        } else {
        	account.setCopyPin("");
        }
        	
        
        if (webRequestData.hasParameter(PASSWORD_KEY)) {
			// A new account always takes the submitted password. An existing account takes it only
			// when the logged-in user has CHANGE_PASSWORDS write access; otherwise the stored
			// password stays. The value stored is the result of MD5Base64.encode, not the typed
			// text.
			if (!account.isPersistent() || 
					(account.isPersistent() && getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.CHANGE_PASSWORDS)))
			account.setPassword(MD5Base64.encode(webRequestData.getParameter(PASSWORD_KEY)));
        }
        
        Dispatchable destination = getDispatchable(AccountEditAction.class);
        // Site admins cannot change the login name, the flags, the organisation keys or the access
        // level, so those keep their stored values.
        if (!isSiteAdmin){
	        account.setAccountID(webRequestData.getParameter(ACCOUNTID_KEY));
	        // Unchecked checkboxes are not sent, so an absent parameter means false.
	        account.setActive(webRequestData.hasParameter(ACTIVE_KEY));
	        account.setCreditHold(webRequestData.hasParameter(CREDITHOLD_KEY));
	        account.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
	
	
	        // A missing combobox stores -1 and clears that link. The customer, reseller, region,
	        // group and site keys below follow the same rule.
	        if (webRequestData.hasParameter(VENDOR_KEY)) {
	            account.setVendorKey(Integer.parseInt(webRequestData.getParameter(VENDOR_KEY)));
	        } else {
	            account.setVendorKey(-1);
	        }
	
	        if (webRequestData.hasParameter(CUSTOMER_KEY)) {
				account.setCustomerKey(Integer.parseInt(webRequestData.getParameter(CUSTOMER_KEY)));
		    } else {
		        account.setCustomerKey(-1);
		    }

	        if (webRequestData.hasParameter(RESELLER_KEY)) {
				account.setResellerKey(Integer.parseInt(webRequestData.getParameter(RESELLER_KEY)));
		    } else {
		    	account.setResellerKey(-1);
		    }
	
	        if (webRequestData.hasParameter(REGION_KEY)) {
				account.setRegionKey(Integer.parseInt(webRequestData.getParameter(REGION_KEY)));
		    } else {
		    	account.setRegionKey(-1);
		    }

			if (webRequestData.hasParameter(GROUP_KEY)) {
				account.setGroupKey(Integer.parseInt(webRequestData.getParameter(GROUP_KEY)));
		    } else {
		    	account.setGroupKey(-1);
		    }

	        if (webRequestData.hasParameter(SITE_KEY)) {
				account.setSiteKey(Integer.parseInt(webRequestData.getParameter(SITE_KEY)));
		    } else {
		    	account.setSiteKey(-1);
		    }
			
			// When the access level is absent, the stored level is kept rather than cleared.
			if(webRequestData.hasParameter(ACCESS_LEVEL_KEY)){
				account.setAccessLevel(AccessLevel.find(webRequestData.getParameter(ACCESS_LEVEL_KEY)));
			}
        }
        
        // A missing or non-integer class key leaves NO_CLASS_KEY, which makes persistAccount skip
        // the class membership update.
        int classKey = ValviZoClass.NO_CLASS_KEY;
        if (InputCheck.isInt(webRequestData.getParameter(CLASS_KEY))) {
        	classKey = Integer.parseInt(webRequestData.getParameter(CLASS_KEY));
        }

        /* Save/redo or delete */
        if (DeleteButtonTag.isPressed(webRequestData)) {
        	try {
				// The delete result's message is shown whether or not the delete succeeded.
				DeleteResult deleteResult = new ValviZoUserManager().deleteValviZoUser(account.getKey());
				getActionMessage().addToProperContent(deleteResult);
				if(deleteResult.isDeleted()){
					ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
					// The journal entry is written in its own new work unit, separate from the
					// delete.
					SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();
					workUnit.begin();
					CashierJournal cashierJournalEntry = new CashierJournal();
					// The journal records the acting user's key as its account and the deleted
					// account's login ID as its target.
					cashierJournalEntry.setAccountKey(loggedInUserToken.getValviZoUser().getKey());
					cashierJournalEntry.setEventType(CashierEventType.DeleteUser);
					cashierJournalEntry.setEventDate(new Timestamp(System.currentTimeMillis()));
					cashierJournalEntry.setTargetAccountId(account.getAccountID());
					cashierJournalEntry.setCashierPaymentType(CashierPaymentType.NoCharge);
					cashierJournalEntry = new CashierJournalDataBean(workUnit).persist(cashierJournalEntry);
					workUnit.end();
					// After a successful delete the user is sent to the search page, since there
					// is no longer an account to edit.
					destination = getDispatchable(AccountSearchAction.class);
					
				}
				
			} catch (DataAccessException ex) {
				getActionMessage().addToNegativeContent("Error deleting account", ex);
			}
        } else if (ButtonTag.isPressed(webRequestData, SAVEANDADDACTION_KEY)) {
            // After saving, the request is cleared except for the class key, and a fresh empty
            // account is returned so the page shows a blank form; the value persistAccount returns
            // is not used here.
            persistAccount(account, classKey);
            webRequestData.clearParameters();
            // Propagate the classKey so user doesn't have to select again
            webRequestData.setParameter(CLASS_KEY, Integer.toString(classKey));
            account = new ValviZoUser();
        } else if (SaveButtonTag.isPressed(webRequestData)) {
        	persistAccount(account, classKey);
            // The account's key is written back into the request so the edit page refers to the
            // saved record; the account is then re-read from the database.
            webRequestData.setParameter(ACCOUNT_KEY, String.valueOf(account.getKey()));
            
            account = refreshAccountFromDB(account);
        } else {
            // A request with none of the three buttons pressed is sent to invalidUsage.
            destination = invalidUsage();
        }

        webRequestData.setAttribute("account", account);
        return destination;

    }//end execute

	/**
	 * Reads the same "accountKey" parameter as ACCOUNT_KEY. An unparsable key adds an error
	 * message and falls back to a new account, and a failed load also yields a new empty account,
	 * so callers never get null.
	 */
	private ValviZoUser getAccountFromJspData() {
	    ValviZoUser account = null;
	    int accountKey = Account.NO_ACCOUNT_KEY;
	    try {
	    	accountKey = Integer.parseInt(getWebRequestData().getParameter("accountKey"));
	    } catch (NumberFormatException ex) {
	    	getActionMessage().addToNegativeContent("Error retrieving account key for account", ex);
	    }
	    if (accountKey != Account.NO_ACCOUNT_KEY) {
	    	try {
	    		account = new ValviZoUserDataBean().getUserByAccountKey(accountKey);
	    	} catch (DataAccessException ex) {
	    		getActionMessage().addToNegativeContent("Error retrieving account with key " + accountKey, ex);
	    	}
	    }
	    if (account == null) {
	        account = new ValviZoUser();
	    }
	    return account;
	}
	
	private ValviZoUser refreshAccountFromDB(ValviZoUser account) {
	    ValviZoUser freshAccount = account;
	    // A new account, which has NO_ACCOUNT_KEY, is returned as it is, with no lookup.
	    if (account.getKey() != Account.NO_ACCOUNT_KEY) {
	    	try {
	    		freshAccount = new ValviZoUserDataBean().getUserByAccountKey(account.getKey());
	    	} catch (DataAccessException ex) {
	    		getActionMessage().addToNegativeContent("Error retrieving account with key " + account.getKey(), ex);
	    	}
	    }
	    return freshAccount;
	}

	private ValviZoUser persistAccount(ValviZoUser account, int classKey) {
	    ValviZoUser persistentAccount = account;
	    try {
	    	// Taken before persist, because after persist the account is no longer new.
	    	boolean isNewAccount = !account.isPersistent();
	    	persistentAccount = new ValviZoUserDataBean().persist(account);
	        
	        // Update class membership of the saved account
			if (classKey != ValviZoClass.NO_CLASS_KEY)
			{
				// The membership update uses the persisted account's key, so it also works for an
				// account created just now; the acting user's login ID is passed along with it.
				String accountID = getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID();
				new ValviZoUserManager().updateInternalClassMember(persistentAccount.getKey(), classKey, accountID);
			}
	        
	        
	        if (account.isDeleted()) {
	            getActionMessage().addToPositiveContent(
	                account.getAccountID() + " account has been deleted successfully");
	        } else {
	        	
				ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
				// Only new accounts created by a user with cashier write access are journalled;
				// edits are not.
				if (isNewAccount && loggedInUserToken.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE)) {
					SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();
					workUnit.begin();
					CashierJournal cashierJournalEntry = new CashierJournal();
					cashierJournalEntry.setAccountKey(loggedInUserToken.getValviZoUser().getKey());
					cashierJournalEntry.setEventType(CashierEventType.NewUser);
					cashierJournalEntry.setEventDate(new Timestamp(System.currentTimeMillis()));
					cashierJournalEntry.setTargetAccountId(persistentAccount.getAccountID());
					cashierJournalEntry.setCashierPaymentType(CashierPaymentType.NoCharge);
					cashierJournalEntry = new CashierJournalDataBean(workUnit).persist(cashierJournalEntry);
					workUnit.end();
				}
				getActionMessage().addToPositiveContent(account.getAccountID() + " account has been saved successfully");
				// Records the edit URL for this key in the session's view history, labelled with
				// the account's login ID.
				getWebContext().getSession().rememberView(getActionURI(AccountEditAction.class,
						ACCOUNT_KEY + "=" + persistentAccount.getKey()), "Account: " + persistentAccount.getAccountID());
	        }
	    } catch (DataAccessException ex) {
	    	// A data access failure in the save, the class update or the journal entry becomes an
	    	// error message, and the account passed in is returned.
	    	getActionMessage().addToNegativeContent("Error persisting account", ex);
	    }
	    return persistentAccount;
	}

	
}//end class AccountSaveAction
