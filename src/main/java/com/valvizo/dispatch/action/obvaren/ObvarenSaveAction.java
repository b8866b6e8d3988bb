/*
 * Handles the submit of an Obvaren edit form, which either deletes the record or saves it along
 * with its pay point assignment. validate runs every field check through one Validator and decides
 * the result with checkValidator. execute either deletes the record by key or copies the form
 * fields onto an Obvaren and hands it to ObvarenManager with the previous pay point key. Both
 * methods read and change the shared request parameters: validate may reset PAYPOINT_KEY, and
 * execute rewrites the Obvaren key and may clear everything but PAYPOINT_KEY before sending the
 * user to the PayPoint editor.
 */
package com.valvizo.dispatch.action.obvaren;

import com.valvizo.obvaren.ObvarenManager;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.paypoint.PayPointEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.Price;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Obvaren;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This is the action for saving a obvaren.
 *
 */
public class ObvarenSaveAction extends ObvarenBaseAction {

    /**
     * Name of Parameters
     */
    public static final String EDIT_PAYPOINT_ACTION = "editPayPoint";
    /**
     * Names the parameter holding the pay point key as first shown on the form. execute passes it
     * to saveObvaren, and validate copies it back into PAYPOINT_KEY.
     */
    public static final String PREV_PAYPOINT_KEY = "prevPayPoint";
    public static final String PAYPOINT_KEY = "payPointKey";
    /**
     * Names the button whose press tells validate to undo an unsaved pay point choice when other
     * checks fail.
     */
    public static final String PAYPOINT_CHANGED = "paypointChanged";
    
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.COPIER;
    }

    @Override
    public boolean authorize() {
        // The && short-circuits, so the standard save authorization is not run when the ACL
        // permission check fails.
        return hasACLPermission() && performStandardSaveAuthorization();
    }

    @Override
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        // The Validator collects every failed check instead of stopping at the first, so
        // checkValidator can report all problems together.
        Validator v = new Validator();
        v.check(webRequestData.hasParameter(ObvarenEditAction.OBVAREN_KEY),
                "Cannot proceed when no Obvaren key is specified.");
        String obvarenKey = webRequestData.getParameter(ObvarenEditAction.OBVAREN_KEY);
        v.check(InputCheck.isNumeric(obvarenKey),
                "Cannot proceed when invalid Obvaren key is specified: " + obvarenKey);
        v.check(webRequestData.hasParameter("accountID"),
                "The name must be specified.");
        v.check(webRequestData.hasParameter("ipAddress"), "The IP address must be specified.");
        // Timeout must be an integer from 15 to 360 inclusive.
        v.check(InputCheck.isIntWithinRange(webRequestData.getParameter("timeout"), 
                15, 360),
                "The timeout value must be a number between 15 and 360");
        
        // Pattern.compile throws PatternSyntaxException on bad syntax, which is turned into a
        // validation error below.
        try {
            // The regex is compiled only to reject invalid syntax before it is stored.
            Pattern.compile(webRequestData.getParameter("cardSwipeRegEx"));
        } catch (PatternSyntaxException ex) {
            // Passing false always records the message as a failed check.
            v.check(false,"Invalid regular expression pattern specified.");
        }

        // The welcome prompt may hold at most 16 characters.
        v.checkMaxLength(webRequestData.getParameter("welcomePrompt"),
                "Welcome Prompt", 16);

        // copy price checks
        if (!StrUtil.isEmpty(webRequestData.getParameter("price1"))) {
            // An empty price skips this check, yet execute still builds a Price from the empty
            // value.
            v.check(InputCheck.isNumeric(webRequestData.getParameter("price1")),
                "Copy Price #1 must be a number if present.");
        }

        if (!StrUtil.isEmpty(webRequestData.getParameter("price2"))) {
            v.check(InputCheck.isNumeric(webRequestData.getParameter("price2")),
                "Copy Price #2 must be a number if present.");
        }

        if (!StrUtil.isEmpty(webRequestData.getParameter("price3"))) {
            v.check(InputCheck.isNumeric(webRequestData.getParameter("price3")),
                "Copy Price #3 must be a number if present.");
        }

        if (!StrUtil.isEmpty(webRequestData.getParameter("price4"))) {
            v.check(InputCheck.isNumeric(webRequestData.getParameter("price4")),
                "Copy Price #4 must be a number if present.");
        }
        
        // Userless mode purse check
        if(webRequestData.hasParameter("userlessMode") && 
                webRequestData.getParameter("userlessMode").equals("Y") &&
                !DeleteButtonTag.isPressed(webRequestData)) {
            // Runs only when userlessMode is exactly "Y" and the user is not deleting, since a
            // delete ignores every other field.
            v.check(InputCheck.isInt(webRequestData.getParameter("readerPurse")), 
                    "A Purse must be selected when passthrough mode is enabled.");
        }
        
        // If possibly redirecting to editing PayPoint, ensure that parameters for Obvaren
        // are still valid.
        if(ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED) && v.hasErrors()) {
            // When the pay point change button caused the submit and any check failed, the request
            // goes back to the previous pay point key, so the redisplayed form no longer carries
            // the unsaved choice.
            webRequestData.setParameter(PAYPOINT_KEY, webRequestData.getParameter(PREV_PAYPOINT_KEY));
        }

        return checkValidator(v);
    }

    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // Returns to the edit page by default, and only a delete or a successful PayPoint redirect
        // replaces this.
        Dispatchable result = getDispatchable(ObvarenEditAction.class);

        try {
            // A parse failure here, or in any later Integer.parseInt, skips the save and lands in
            // the outer catch.
            int obvarenKey = Integer.parseInt(webRequestData.getParameter(ObvarenEditAction.OBVAREN_KEY));

            Obvaren obvaren;
            // A key of -1 marks a new record, so a blank Obvaren is built instead of loading one.
            if (obvarenKey == -1) {
                obvaren = new Obvaren();
            } else {
                obvaren = new ObvarenDataBean().getObvaren(obvarenKey);
            }

            // Deleting skips every field update and returns to the admin home page.
            if (DeleteButtonTag.isPressed(webRequestData)) {
                obvaren.setDeleted(true);
                ObvarenManager obvarenManager = new ObvarenManager();
                // Deletion goes by key alone. The flag set on the object above is not passed to
                // the manager.
                DeleteResult deleteResult = obvarenManager.deleteObvaren(obvarenKey);
                getActionMessage().addToProperContent(deleteResult);
                result = getDispatchable(AdminHomeAction.class);
            } else {
                obvaren.setAccountID(webRequestData.getParameter("accountID"));
                obvaren.setRefNo(webRequestData.getParameter("refNo"));
                obvaren.setIP(webRequestData.getParameter("ipAddress"));
                obvaren.setWelcomePrompt(webRequestData.getParameter("welcomePrompt"));
                // authType and PAYPOINT_KEY are not checked in validate, so a missing or
                // non-numeric value fails here and nothing is saved.
                obvaren.setAuthType(Integer.parseInt(
                        webRequestData.getParameter("authType")));
                obvaren.setTimeout(Integer.parseInt(
                        webRequestData.getParameter("timeout")));
                // A checkbox is on only when its parameter is present. Its value is never read.
                obvaren.setAllowColorCopies(
                        webRequestData.hasParameter("allowColorCopies"));
                obvaren.setAllowBWCopies(webRequestData.hasParameter("allowBWCopies"));
                obvaren.setPrice1(new Price(webRequestData.getParameter("price1")));
                obvaren.setPrice2(new Price(webRequestData.getParameter("price2")));
                obvaren.setPrice3(new Price(webRequestData.getParameter("price3")));
                obvaren.setPrice4(new Price(webRequestData.getParameter("price4")));
                obvaren.setAllowPrints(webRequestData.hasParameter("allowPrints"));
                obvaren.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser()
                        .getAccountID());
                obvaren.setCardSwipeRegEx(webRequestData.getParameter("cardSwipeRegEx"));
                obvaren.getPayPointKey();
                // The value comes from the form as submitted, or from the previous key if validate
                // reset it.
                int newPayPointKey = Integer.parseInt(webRequestData.getParameter(PAYPOINT_KEY));
                obvaren.setPayPointKey(newPayPointKey);
                
                // A checked box sends the parameter and an unchecked one sends nothing, so its
                // absence means passthrough was turned off.
                if(webRequestData.hasParameter("userlessMode")) {
                    obvaren.setUserlessMode(true);
                    // For example, a readerPurse of "" throws NumberFormatException, the purse key
                    // becomes null, and the message below is added, yet the save still goes ahead.
                    try {
                        obvaren.setReaderPurseKey(
                                Integer.parseInt(
                                        webRequestData.getParameter("readerPurse")));
                    }
                    catch(NumberFormatException e) {
                        // treat as if it was a null value.
                        obvaren.setReaderPurseKey(null);
                        
                        // If userless mode specified without a purse, this is an error
                        if(obvaren.isUserlessMode()) {
                            getActionMessage().addToNegativeContent(
                                    "A Purse must be selected when passthrough mode is enabled.");
                        }
                    }
                }
                else {
                    // if no parameter passed in, then userless mode present on page
                    // means the function was disabled.
                    obvaren.setUserlessMode(false);
                    obvaren.setReaderPurseKey(null);
                }
                
                obvaren.setAllowCredit(webRequestData.hasParameter("allowCredit")); 

                // The previous pay point key is passed to the manager along with the new one on
                // the Obvaren, so a pay point change can be handled.
                int prevPayPointKey = Integer.parseInt(webRequestData.getParameter(PREV_PAYPOINT_KEY));
                // The returned object replaces the local one, so a new record's key of -1 becomes
                // the key assigned by the save.
                obvaren = new ObvarenManager().saveObvaren(obvaren,getWebContext().getLoggedInUserToken(),prevPayPointKey);

                // reset form to display most up to date data from entity, after save
                webRequestData.setParameter(ObvarenEditAction.OBVAREN_KEY,
                        String.valueOf(obvaren.getKey()));
                // This message is added even if the purse error above was added in the same
                // request.
                getActionMessage().addToPositiveContent("Successfully saved Copicode-IP account");

                // The remembered view points back at this record's edit page by its saved key.
                getWebContext().getSession().rememberView(
                        getActionURI(ObvarenEditAction.class, ObvarenEditAction.OBVAREN_KEY +
                        "=" + obvaren.getKey()), "Copicode-IP: " + obvaren.getAccountID());
            }
        } catch (Exception ex) {
            // Every failure in the try ends here with result left at the edit page, and
            // hasExceptions below then stops the PayPoint redirect.
            getActionMessage().addToNegativeContent("Error updating Copicode-IP account", ex);
        }

        // redirect to PayPoint editor
        if(ButtonTag.isPressed(webRequestData, EDIT_PAYPOINT_ACTION) && 
                !getActionMessage().hasExceptions()) {
            // Read before clearing, because clearParameters drops every value, including this key.
            String payPointKey = webRequestData.getParameter(PAYPOINT_KEY);
            // Clearing leaves the PayPoint editor with only the pay point key, so none of the
            // Obvaren form fields reach it.
            webRequestData.clearParameters();
            webRequestData.setParameter(PAYPOINT_KEY,payPointKey);
            
            result = getDispatchable(PayPointEditAction.class);
        }
        
        return result;
    }
}
