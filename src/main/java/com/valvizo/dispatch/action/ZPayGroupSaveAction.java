/*
 * Saves or deletes a group record from the group edit form, using the parameter names that
 * ZPayGroupEditAction defines. execute loads the group by key, or creates a new one when the key
 * is -1, then either runs the two-step delete or copies the form fields onto the group and
 * persists it. Form values are trimmed, truncated or normalized to fixed lengths before saving. By
 * default it sends the user back to the edit action, and it switches to the group search action
 * after a successful save or delete.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayGroupDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayGroup;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

/**
 * The Class ZPayGroupSaveAction.
 */
public class ZPayGroupSaveAction extends BaseEditSaveAction {

    /*
     * (non-Javadoc)
     * 
     * @see com.valvizo.dispatch.action.BaseEditSaveAction#getACLCode()
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    /**
     * Authorize.
     *
     * @return true, if successful
     */
    public boolean authorize() {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        // The token is used only when standard save authorization fails and Save was pressed; in
        // that case write access to SUPPORT_ADMIN is enough.
        return performStandardSaveAuthorization()
                || (SaveButtonTag.isPressed(getWebRequestData())
                        && loggedInUserToken.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN));
    }

    /**
     * Validate.
     *
     * @return true, if successful
     */
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();

        // check input values - put an error message if invalid
        Validator v = new Validator();

        String accountID = webRequestData.getParameter("accountID");
        v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");

        // The length check runs only if the name passed the empty check, so accountID is known to
        // be non-null at that point.
        if (!v.hasErrors()) {
            // The test is length < 31, so at most 30 characters are accepted.
            v.check(accountID.length() < 31, "Group needs to be up to 30 characters long.");
        }

        return checkValidator(v);
    }

    /**
     * Fill from page.
     *
     * @param zPay the z pay
     * @param webRequestData the web request data
     */
    public void fillFromPage(ZPayGroup zPay, WebRequestData webRequestData) {
        zPay.setAccountID(webRequestData.getParameter("accountID"));
        // The update user is always taken from the logged-in account, never from the form.
        zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_FIRST_NAME)) {
            // The trimmed length decides whether to truncate, but the stored value is untrimmed; a
            // name of 40 characters is cut to its first 29.
            if (webRequestData.getParameter(ZPayGroupEditAction.ZPAY_FIRST_NAME).trim().length() < 31) {
                zPay.setFirstName(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_FIRST_NAME));
            } else {
                zPay.setFirstName(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_FIRST_NAME).substring(0, 29));
            }
        }

        // Missing first name, last name, email or notes leave the loaded value unchanged, while
        // missing phone numbers are set to null.
        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_LAST_NAME)) {
            if (webRequestData.getParameter(ZPayGroupEditAction.ZPAY_LAST_NAME).trim().length() < 31) {
                zPay.setLastName(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_LAST_NAME));
            } else {
                zPay.setLastName(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_LAST_NAME).substring(0, 29));
            }
        }
        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_PHONE_NUMBER)) {

            // Dashes and spaces are removed after the length check; for example "555-123-4567" is
            // stored as "5551234567", and a value of 21 or more characters is first cut to 19.
            String phone = webRequestData.getParameter(ZPayGroupEditAction.ZPAY_PHONE_NUMBER).trim();
            if (phone.length() < 21) {
                zPay.setPhoneNumber(phone.replace("-", "").replace(" ", ""));
            } else {
                zPay.setPhoneNumber(phone.substring(0, 19).replace("-", "").replace(" ", ""));
            }
        } else {
            zPay.setPhoneNumber(null);
        }

        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_MOBILE_NUMBER)) {
            String phoneCell = webRequestData.getParameter(ZPayGroupEditAction.ZPAY_MOBILE_NUMBER).trim();
            if (phoneCell.length() < 21) {
                zPay.setMobileNumber(phoneCell.replace("-", "").replace(" ", ""));
            } else {
                zPay.setMobileNumber(phoneCell.substring(0, 19).replace("-", "").replace(" ", ""));
            }
        } else {
            zPay.setMobileNumber(null);
        }

        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_EMAIL)) {
            // Emails of 66 or more trimmed characters keep their first 64 characters; notes of 201
            // or more keep their first 199.
            if (webRequestData.getParameter(ZPayGroupEditAction.ZPAY_EMAIL).trim().length() < 66) {
                zPay.setEmail(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_EMAIL));
            } else {
                zPay.setEmail(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_EMAIL).substring(0, 64));
            }
        }
        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_NOTES)) {
            if (webRequestData.getParameter(ZPayGroupEditAction.ZPAY_NOTES).trim().length() < 201) {
                zPay.setNotes(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_NOTES));
            } else {
                zPay.setNotes(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_NOTES).substring(0, 199));
            }
        }
        // The parameter is checked only for presence, as with a checkbox, so leaving it out of the
        // request deactivates the group.
        if (webRequestData.hasParameter(ZPayGroupEditAction.ZPAY_ACTIVE)) {
            zPay.setActive(true);
        } else {
            zPay.setActive(false);
        }

        // The update time is set on every save, using the server clock.
        zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Execute.
     *
     * @return the dispatchable
     */
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // This edit-action result is returned when neither button is pressed or when an exception
        // is thrown.
        Dispatchable result = getDispatchable(ZPayGroupEditAction.class);

        try {
            ZPayGroup zPay;
            // A key of -1 means a new, unsaved group.
            int zpaykey = Integer.parseInt(webRequestData.getParameter(ZPayGroupEditAction.ZPAY_KEY));
            if (zpaykey == -1) {
                zPay = new ZPayGroup();
            } else {
                zPay = new ZPayGroupDataBean().getZPayGroup(zpaykey);
            }
            if (DeleteButtonTag.isPressed(webRequestData)) {
                // The flag is set on the group in memory before confirmation, but it is persisted
                // only on the second delete request.
                zPay.setDeleted(true);
                DeleteResult deleteResult = deleteZPay(zPay);
                if (deleteResult.isDeleted()) {
                    zPay.setDeleted(true);
                }
                // A confirmed delete goes to the search page; the first, unconfirmed press goes
                // back to the edit page to ask for confirmation.
                result = getDispatchable(deleteResult.isDeleted() ? ZPayGroupSearchAction.class
                        : ZPayGroupEditAction.class);
            } else if (SaveButtonTag.isPressed(webRequestData)) {
                this.fillFromPage(zPay, webRequestData);

                new ZPayGroupDataBean().persist(zPay);

                result = getDispatchable(ZPayGroupSearchAction.class);
            }
        } catch (Exception ex) {
            // Any failure while loading, filling or persisting the group lands here, and the
            // result chosen before the failure is returned.
            getActionMessage().addToNegativeContent("Failed to persist ZPayGroup", ex);
        }
        return result;
    }
    
    /**
     * On the first delete request asks the user to confirm; on the second one
     * persists the group flagged as deleted.
     *
     * @param zPay
     *            - the group to delete
     * @return the delete result
     */
    private DeleteResult deleteZPay(ZPayGroup zPay) {

        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;

        // "Y" marks the confirming request; the first request sets this value as an attribute so
        // the edit page can send it back.
        boolean secondDelete = webRequestData.getParameter("secondDelete").equals("Y");

        if (secondDelete) { // persist the deleted flag
            // The success result and message are created before persist, so they are reported even
            // if persist then fails and adds a negative message.
            deleteResult = DeleteResult.getYesDeletedResult(
                    "ValviZo Cloud Group Setting: " + zPay.getAccountID() + " has been successfully removed", zPay);
            getActionMessage().addToPositiveContent(
                    "ValviZo Cloud Group: " + zPay.getAccountID() + " has been successfully removed");
            try {
                zPay = new ZPayGroupDataBean().persist(zPay);
            } catch (Exception exe) {
                getActionMessage().addToNegativeContent("Failed to delete ZPayGroup", exe);
            }
        } else {
            // No persist happens on this path; the user has to press Delete again to confirm.
            webRequestData.setAttribute("secondDelete", "Y");
            deleteResult = DeleteResult
                    .getNotDeletedResult("Pressing Delete again will delete the ValviZo Cloud Group.");
            getActionMessage().addToNegativeContent("Pressing Delete again will delete the ValviZo Cloud Group.");
        }
        return deleteResult;
    }

}
