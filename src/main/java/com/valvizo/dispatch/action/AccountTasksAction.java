/*
 * Applies one bulk task to a set of selected accounts: adding a class membership, running an
 * active or credit-hold command, adjusting a purse balance, or resetting PINs. authorize requires
 * an admin with write access to users or the cashier role. validate checks the account keys plus
 * the inputs that belong to the pressed button. execute then routes by button to a private
 * handler. Each handler turns the keys into ListStringData, calls a data bean or manager, and
 * reports the outcome through action messages before control returns to the account search.
 */
package com.valvizo.dispatch.action;

import com.valvizo.accounting.QuotaManager;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.TranNoteTypeDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.types.ACLCode;
import com.valvizo.types.CashierPaymentType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.TranNoteType;
import com.valvizo.value.ValviZoClass;
import com.valvizo.webtags.ButtonTag;

public class AccountTasksAction  extends WebAction
{
    /**
     * Multi-valued parameter holding the keys of every selected account.
     */
    public static final String ACCOUNT_KEYS      = "accountKeys";

    public static final String CLASSTOADD_KEY    = "classToAddKey";
    
    /**
     * Parameter that picks one of the bulk commands below; "none" is the form's placeholder and is
     * rejected in validate.
     */
    public static final String ACTIONCOMMAND_KEY = "actionCommandKey";
    public static final String ACTION_NONE_KEY        = "none";
    public static final String ACTION_MAKEACTIVE_KEY  = "makeActive";
    public static final String ACTION_MAKEINACTIVE_KEY= "makeInactive";
    public static final String ACTION_HOLDCREDIT_KEY  = "holdCredit";
    public static final String ACTION_ALLOWCREDIT_KEY = "allowCredit";
    
    public static final String PURSE_KEY             = "purseKey";        
    public static final String TRAN_NOTE_KEY         = "tranNoteKey"; 
    public static final String OTHER_NOTE_KEY        = "otherNote"; 
    public static final String CASHIER_PAYMENT_TYPE_KEY        = "cashierPaymentType";
    public static final String PURSEBALANCECHANGE_KEY= "purseBalanceChange";
    
    public static final String NEWPIN_KEY  = "newPIN"; 
    public static final String VERIFYPIN_KEY  = "newPINAgain";
    
    /**
     * Button names; execute tests them in this order, so if a request carries more than one, the
     * earliest in the chain wins.
     */
    public static final String CLASS_ADD_ACTION_KEY = "addClass";
    public static final String ACTION_COMMAND_RUN_ACTION_KEY = "runActionCommand";
    public static final String PURSE_BALANCE_ADJUST_ACTION_KEY = "adjustBalance";
    public static final String RESET_PIN_ACTION_KEY = "resetPin";
    
    /**
     * Checked only for presence, not value.
     */
    public static final String EMAIL_RECEIPT  = "emailReceipt";
    public static final String PRINT_RECEIPT  = "printReceipt";
    
    public AccountTasksAction()
    {
    }
    
    @Override
    public boolean authorize()
    {
        ValviZoUserToken loggedInUser = getWebContext().getLoggedInUserToken();
        if(loggedInUser == null) return false;
        // Requires both admin membership and write access to either users or the cashier role.
        if(!loggedInUser.getMembership().isAdmin()) return false;
        return  loggedInUser.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS) ||
                loggedInUser.getMembership().hasWriteAccess(ACLCode.CASHIER_ROLE);
    }


    @Override
    public boolean validate()
    {
        WebRequestData   webRequestData = getWebRequestData();
        ValviZoUserToken loggedInUser = getWebContext().getLoggedInUserToken();
        Validator v = new Validator();
        // Every task needs an integer array of account keys, whichever button was pressed.
        v.check(InputCheck.isIntArray(    webRequestData.getParameterArray(ACCOUNT_KEYS)), "No account has been specified");
        
        if(ButtonTag.isPressed(webRequestData, CLASS_ADD_ACTION_KEY)) {
            v.check(InputCheck.isInt(   webRequestData.getParameter(CLASSTOADD_KEY)), "No class has been specified");
        }
        
        if(ButtonTag.isPressed(webRequestData, PURSE_BALANCE_ADJUST_ACTION_KEY)) {
            v.check(InputCheck.isInt(   webRequestData.getParameter(PURSE_KEY)), "No purse has been specified");
            v.check(InputCheck.isFloatNonZero( webRequestData.getParameter(PURSEBALANCECHANGE_KEY)), "No purse balance change amount has been specified");
            v.check(InputCheck.isNotEmpty( webRequestData.getParameter(TRAN_NOTE_KEY)), "No adjustment reason has been specified");
            // Choosing "Other" takes the reason from free text rather than from a stored note
            // type, so that text must be present.
            if(webRequestData.getParameter(TRAN_NOTE_KEY).equals("Other")) {
                v.check(InputCheck.isNotEmpty(webRequestData.getParameter(OTHER_NOTE_KEY)), "No adjustment reason was specified for Other.");
            }
        }
        if(ButtonTag.isPressed(webRequestData, RESET_PIN_ACTION_KEY)) {
            // Resetting PINs additionally needs write access to passwords, on top of what
            // authorize demands.
            v.check(loggedInUser.getMembership().hasWriteAccess(ACLCode.CHANGE_PASSWORDS), "No permission to change passwords.");            
            // Both entries must be at least 3 characters and must match; MD5Base64 encoding
            // happens later in resetPINs.
            v.check(InputCheck.isStringMinLength(webRequestData.getParameter(NEWPIN_KEY), 3) &&
                    InputCheck.isStringMinLength(webRequestData.getParameter(VERIFYPIN_KEY), 3),
                    "The PIN must be a minimum length of 3 alphanumeric characters");
            v.check(InputCheck.isMatch(webRequestData.getParameter(NEWPIN_KEY),webRequestData.getParameter(VERIFYPIN_KEY)),
                   "The same PIN must be typed in twice.");
        }
        
        if(ButtonTag.isPressed(webRequestData, ACTION_COMMAND_RUN_ACTION_KEY)) {
            String actionCommand = webRequestData.getParameter(ACTIONCOMMAND_KEY);
            // Rejects both an empty command and the "none" placeholder.
            boolean valid = !InputCheck.isEmpty(actionCommand) && !actionCommand.equals(ACTION_NONE_KEY) ;
            v.check(valid, "An action needs to be specified");
        }
        return checkValidator(v);
    }


    @Override
    public Dispatchable execute()
    {
        WebRequestData    webRequestData = getWebRequestData();
        String []         accountKeys    = webRequestData.getParameterArray(ACCOUNT_KEYS);
        // Each known task returns to the account search page afterwards.
        Dispatchable destination = getDispatchable(AccountSearchAction.class);

        
       if (ButtonTag.isPressed(webRequestData, CLASS_ADD_ACTION_KEY))
           addClass(accountKeys);
       else if (ButtonTag.isPressed(webRequestData, ACTION_COMMAND_RUN_ACTION_KEY)) 
           runActionCommand(accountKeys);
       else if (ButtonTag.isPressed(webRequestData, PURSE_BALANCE_ADJUST_ACTION_KEY))
           adjustPurseBalances(accountKeys);
       else if (ButtonTag.isPressed(webRequestData, RESET_PIN_ACTION_KEY))
           resetPINs(accountKeys);
        else 
        {
           getActionMessage().addToNegativeContent("Invalid account task command specified");
           // Replaces the account search destination when no known task button was pressed.
           destination = invalidUsage();
        }
       
      

        return destination;
    }
    
    /**
     * Grants membership in the chosen class to every selected account, recording the acting
     * admin's account ID. The grant is refused with a notice unless the admin belongs to that
     * class or to the default admin class. Any exception, including a bad number, is reported as
     * an error.
     */
    private void addClass(String [] accountKeys)
    {
        try 
        {
            ListStringData accountKeysData = new ListStringData();
            accountKeysData.addArray(accountKeys);

            int classKey = Integer.parseInt(getWebRequestData().getParameter(CLASSTOADD_KEY));

            // class key 1 grants membership to any class
            if(!getWebContext().getLoggedInUserToken().getMembership().isMember(classKey)&&
                !getWebContext().getLoggedInUserToken().getMembership().isMember(ValviZoClass.DEFAULT_ADMIN_CLASS_KEY))
            {
                    getActionMessage().addToPositiveContent("Insufficient permissions to grant class membership.");
            }
            else
            {
                String accountID = getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID();
                new ValviZoUserManager().updateInternalClassMembers(accountKeysData, classKey, accountID);
                getActionMessage().addToPositiveContent("Account class memberships have been updated successfully.");
            }
        } 
        catch (Exception ex) 
        {            
            getActionMessage().addToNegativeContent("Error updating class memberships", ex);            
        }
    }
    
    /**
     * Adjusts one purse by the same amount on every selected account and compares the count that
     * QuotaManager reports as updated with the number of keys sent. Any exception is reported as
     * an error.
     */
    private void adjustPurseBalances(String [] accountKeys)
    {
        try 
        {
            ListStringData accountKeysData = new ListStringData();
            accountKeysData.addArray(accountKeys);
            int    purseKey = Integer.parseInt(getWebRequestData().getParameter(PURSE_KEY));
            // Trimmed before parsing, matching the non-zero float check in validate.
            float  balanceChange = Float.parseFloat(getWebRequestData().getParameter(PURSEBALANCECHANGE_KEY).trim());
            String tranNoteKey = getWebRequestData().getParameter(TRAN_NOTE_KEY);
            String tranNote = getWebRequestData().getParameter(OTHER_NOTE_KEY);
            TranNoteType note= new TranNoteType();
            boolean printReceipt = getWebRequestData().hasParameter(PRINT_RECEIPT);
            boolean mailReceipt = getWebRequestData().hasParameter(EMAIL_RECEIPT);
            
            // An "Other" reason becomes a new note type carrying the typed text; otherwise the
            // stored note type is looked up by its key, with an empty note type if no match is
            // found.
            if (tranNoteKey.equals("Other"))
                note.setNote(tranNote);
            else {
                note = new TranNoteTypeDataBean().getTranNoteTypeById(tranNoteKey);
                if (note == null)            
                    note = new TranNoteType();
            }
            
            String paymentKey = getWebRequestData().getParameter(CASHIER_PAYMENT_TYPE_KEY);
            CashierPaymentType cashierPaymentType = CashierPaymentType.find(paymentKey);
                    
            // The email flag is passed through; the change amount is wrapped as a Price.
            int pursesUpdated = new QuotaManager().adjustPurseBalanceChecked(accountKeysData, purseKey,new Price(balanceChange),getWebContext().getLoggedInUserToken(),note,cashierPaymentType,mailReceipt);
            if (pursesUpdated == accountKeys.length) 
            {
                getActionMessage().addToPositiveContent("Purse balances for all (" + accountKeys.length + ") selected accounts have been updated");
            } else 
            {                
                // Pluralised counts, for example 5 keys with 3 updated gives "Purse balance
                // updated for 3 accounts. 2 accounts did not update."
                String updatedAccount = pursesUpdated == 1 ? "1 account" : pursesUpdated + " accounts";
                String notUpdatedAccount = (accountKeys.length - pursesUpdated) == 1 ? "1 account" : (accountKeys.length - pursesUpdated) + " accounts";
                
                getActionMessage().addToNegativeContent("Purse balance updated for " + updatedAccount + 
                        ". "  + notUpdatedAccount + " did not update. Check purse and balance specified.");
            }            
        } 
        catch (Exception ex) 
        {            
            getActionMessage().addToNegativeContent("Error updating purse balances", ex);            
        }        
    }
    
    /**
     * Sets one new PIN on every selected account; only data-access failures are caught here.
     */
    private void resetPINs(String [] accountKeys)
    {
        try 
        {
            ListStringData accountKeysData = new ListStringData();
            accountKeysData.addArray(accountKeys);
            // The PIN is stored as its MD5Base64 encoding, not as the typed text.
            String md5Base64EncodedPIN = MD5Base64.encode(getWebRequestData().getParameter(NEWPIN_KEY));
            ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean();
            valvizoUserData.setUsersPINs(accountKeysData, md5Base64EncodedPIN);
            getActionMessage().addToPositiveContent("User PINs have been updated successfully.");
        } 
        catch (DataAccessException ex) 
        {            
            getActionMessage().addToNegativeContent("Error updating user PINs", ex);            
        }
    }
    
    /**
     * Applies the chosen active or credit-hold command to all selected accounts at once.
     */
    private void runActionCommand(String [] accountKeys)
    {
        try
        {            
            ListStringData accountKeysData = new ListStringData();
            accountKeysData.addArray(accountKeys);
            String actionCommand = getWebRequestData().getParameter(ACTIONCOMMAND_KEY);
            ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean();
            
            switch(actionCommand) {
                case ACTION_NONE_KEY:
                // An unrecognised command shares the "none" case, so nothing is updated and the
                // user gets a negative message.
                default:
                    getActionMessage().addToNegativeContent("No action command was run.");
                    break;
                case ACTION_MAKEACTIVE_KEY:
                    valvizoUserData.setUsersActive(accountKeysData, true);
                    getActionMessage().addToPositiveContent("Users have been made active.");
                    break;
                case ACTION_MAKEINACTIVE_KEY:
                    valvizoUserData.setUsersActive(accountKeysData, false);
                    getActionMessage().addToPositiveContent("Users have been made inactive.");
                    break;
                case ACTION_ALLOWCREDIT_KEY:
                    // Allowing credit means clearing the credit hold, so the flag is false;
                    // holdCredit sets it to true.
                    valvizoUserData.setUsersCreditHold(accountKeysData, false); 
                    getActionMessage().addToPositiveContent("Users have been allowed credit.");
                    break;
                case ACTION_HOLDCREDIT_KEY:
                    valvizoUserData.setUsersCreditHold(accountKeysData, true);
                    getActionMessage().addToPositiveContent("Users have been disallowed credit.");
                    break;
            }            
        }
        catch (DataAccessException ex) 
        {
            getActionMessage().addToNegativeContent("Error running action command", ex);
        }
        
    } 
}
