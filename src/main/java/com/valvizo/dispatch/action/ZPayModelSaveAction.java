/*
 * Saves a ZPayModel from the edit form, or deletes it, depending on which button was pressed.
 * execute loads the model by key, or creates a new one when the key is -1. It then either runs the
 * two-step delete in deleteZPay, or copies the form fields into the model with fillFromPage and
 * persists it through ZPayModelDataBean. On the first Delete press nothing is persisted, and on
 * the second press the model is persisted with its deleted flag set. Any failure adds an error
 * message and leaves the edit page as the result.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayModelDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayModel;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

public class ZPayModelSaveAction extends BaseEditSaveAction {

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    @Override
    public boolean authorize() {

        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        // && binds tighter than ||, so a user who fails the standard check still passes with
        // SUPPORT_ADMIN write access, but only when Save is pressed and Delete is not.
        return performStandardSaveAuthorization() || SaveButtonTag.isPressed(getWebRequestData()) && !DeleteButtonTag.isPressed(getWebRequestData()) && loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN);
    }

    @Override
    public boolean validate() {

        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        String accountID = webRequestData.getParameter("accountID");

        // Only the name is checked here; the vendor key and notes are handled in fillFromPage.
        v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");

        return checkValidator(v);
    }

    /**
     * Copies the form fields into the model and stamps it with the current user and time. Vendor
     * and notes keep their loaded values when their parameters are absent, but Active is always
     * overwritten.
     */
    public void fillFromPage(ZPayModel zPay, WebRequestData webRequestData) {
        zPay.setAccountID(webRequestData.getParameter("accountID"));
        zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());


        //Populating Vendor property
        if (webRequestData.hasParameter(ZPayModelEditAction.ZPAY_VENDOR_KEY)) {
            // A vendor key that is not an integer throws NumberFormatException, which execute
            // catches and reports as a failed persist.
            zPay.setVendorKey(Integer.parseInt(webRequestData.getParameter(ZPayModelEditAction.ZPAY_VENDOR_KEY)));
        }
	
		//Populating Notes property
        if (webRequestData.hasParameter(ZPayModelEditAction.ZPAY_NOTES)) {            
            // Notes of up to 200 characters after trimming are stored as sent; longer notes are
            // cut to their first 199 characters, so a 250-character note keeps characters 0 to
            // 198.
            if (webRequestData.getParameter(ZPayModelEditAction.ZPAY_NOTES).trim().length() < 201) {
                zPay.setNotes(webRequestData.getParameter(ZPayModelEditAction.ZPAY_NOTES));
            } else {
                zPay.setNotes(webRequestData.getParameter(ZPayModelEditAction.ZPAY_NOTES).substring(0, 199));
            }
        }
        
        //Populating Active property
        if (webRequestData.hasParameter(ZPayModelEditAction.ZPAY_ACTIVE)) {
            // Only the presence of the parameter counts: any value, even an empty one, sets
            // active, and an absent parameter sets inactive.
            zPay.setActive(true);
        } else {
            zPay.setActive(false);
        }        
        
        zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));
    }

    @Override
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // The edit page is the default, returned when neither button is pressed or when anything
        // below throws.
        Dispatchable result = getDispatchable(ZPayModelEditAction.class);

        try {
            // A missing or non-numeric key throws here, so nothing is saved and the edit page
            // comes back with an error.
            int zpaykey = Integer.parseInt(webRequestData.getParameter(ZPayModelEditAction.ZPAY_KEY));
            
            ZPayModel zPay;
            // -1 marks a new model, the same value ZPayModelEditAction uses when no key is given.
            if (zpaykey == -1) {
                zPay = new ZPayModel();
            } else {
                zPay = new ZPayModelDataBean().getZPayModel(zpaykey);
            }

            // Delete is tested first, so a request that reports both buttons as pressed is treated
            // as a delete.
            if (DeleteButtonTag.isPressed(webRequestData)) {
                zPay.setDeleted(true);
                DeleteResult deleteResult = deleteZPay(zPay);
                if (deleteResult.isDeleted()) {
                    zPay.setDeleted(true);
                }
                // A completed delete goes back to the search list; the first press stays on the
                // edit page to ask for confirmation.
                result = getDispatchable(deleteResult.isDeleted() ? ZPayModelSearchAction.class : ZPayModelEditAction.class);

            } else if (SaveButtonTag.isPressed(webRequestData)) {
                fillFromPage(zPay, webRequestData);
                new ZPayModelDataBean().persist(zPay);
                result = getDispatchable(ZPayModelSearchAction.class);
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to persist ZPayModel", ex);
        }
        return result;
    }

    private DeleteResult deleteZPay(ZPayModel zPay) {
        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;

        // The confirming press is recognised only when the incoming request has secondDelete set
        // to exactly "Y".
        boolean secondDelete = "Y".equals(webRequestData.getParameter("secondDelete"));

        if (secondDelete) {
            deleteResult = DeleteResult.getYesDeletedResult("ValviZo Cloud Model Setting: " + zPay.getAccountID() + " has been successfully removed", zPay);

            getActionMessage().addToPositiveContent("ValviZo Cloud Model: " + zPay.getAccountID() + " has been successfully removed");

            try {
                // The model already carries the deleted flag set in execute, so this persist
                // records the removal. The success result and message are created before the call
                // and are not changed if it fails.
                zPay = new ZPayModelDataBean().persist(zPay);
            } catch (Exception exe) {
                getActionMessage().addToNegativeContent("Failed to delete ZPayModel", exe);
            }

        } else {
            // Puts "Y" on this request for the edit page; only a later request that carries
            // secondDelete=Y completes the delete.
            webRequestData.setAttribute("secondDelete", "Y");
            deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the ValviZo Cloud Model.");
            getActionMessage().addToNegativeContent("Pressing Delete again will delete the ValviZo Cloud Model.");
        }
        return deleteResult;
    }
}
