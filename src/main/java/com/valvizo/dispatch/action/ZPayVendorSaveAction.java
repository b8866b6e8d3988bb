/*
 * Handles posts from the vendor edit form. authorize admits users who pass the standard save
 * check, and also save-only requests from users with SUPPORT_ADMIN write access. validate requires
 * an account ID of at most 30 characters. execute loads or creates the vendor by key, then either
 * runs a two-step delete or copies the form into the vendor with fillFromPage and persists it. It
 * dispatches to the vendor search page on success and back to the edit page otherwise.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPayVendor;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

public class ZPayVendorSaveAction extends BaseEditSaveAction {

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    public boolean authorize() {
        ValviZoUserToken loggedInUserToken = this.getWebContext().getLoggedInUserToken();
        // The fallback requires Save pressed, Delete not pressed and SUPPORT_ADMIN write access,
        // so this path can never authorize a delete.
        return performStandardSaveAuthorization()
                || (SaveButtonTag.isPressed(getWebRequestData())
                && !DeleteButtonTag.isPressed(getWebRequestData())
                && loggedInUserToken.getMembership().hasWriteAccess(
                ACLCode.SUPPORT_ADMIN));
    }

    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();

        String accountID = webRequestData.getParameter("accountID");
        // Null and empty account IDs both fail here.
        v.check(!StrUtil.isEmpty(accountID), "A name needs to be specified.");

        // now any other requirements depending on the failure of the previous conditions
        if (!v.hasErrors()) {
            // is it too long?
            v.check(accountID.length() < 31, "Print Vendor ID needs to be up to 30 characters long.");
        }

        return this.checkValidator(v);
    }

    /**
     * Copies form fields onto the vendor, cutting over-long values, and stamps the updating user's
     * account ID and the current time. Absent phone and mobile fields become null, and an absent
     * active field makes the vendor inactive. Absent name, email and notes fields keep their
     * existing values.
     */
    public void fillFromPage(ZPayVendor zPay, WebRequestData webRequestData) {
        zPay.setAccountID(webRequestData.getParameter("accountID"));
        zPay.setUpdateByUserID(this.getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_FIRST_NAME)) {
            // The length test uses the trimmed value, but the stored value is untrimmed. For
            // example, a 40-character name is stored as its first 29 characters.
            if (webRequestData.getParameter(ZPayVendorEditAction.ZPAY_FIRST_NAME).trim().length()
                    < 31) {
                zPay.setFirstName(webRequestData.getParameter(ZPayVendorEditAction.ZPAY_FIRST_NAME));
            } else {
                zPay.setFirstName(webRequestData.getParameter(
                        ZPayVendorEditAction.ZPAY_FIRST_NAME).substring(0, 29));
            }
        }
        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_LAST_NAME)) {
            if (webRequestData.getParameter(ZPayVendorEditAction.ZPAY_LAST_NAME).trim().length()
                    < 31) {
                zPay.setLastName(webRequestData.getParameter(ZPayVendorEditAction.ZPAY_LAST_NAME));
            } else {
                zPay.setLastName(webRequestData.getParameter(
                        ZPayVendorEditAction.ZPAY_LAST_NAME).substring(0, 29));
            }
        }
        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_PHONE_NUMBER)) {
            String phone = webRequestData.getParameter(
                    ZPayVendorEditAction.ZPAY_PHONE_NUMBER).trim();
            if (phone.length() < 21) {
                // The value is trimmed, kept whole up to 20 characters and otherwise cut to 19;
                // then hyphens and spaces are removed. For example, "555-123 4567" becomes
                // "5551234567".
                zPay.setPhoneNumber(phone.replace("-", "").replace(" ", ""));
            } else {
                zPay.setPhoneNumber(phone.substring(0, 19).replace("-", "").replace(" ", ""));
            }
        } else {
            // An absent field clears any stored number rather than keeping it.
            zPay.setPhoneNumber(null);
        }
        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_MOBILE_NUMBER)) {
            String phoneCell = webRequestData.getParameter(
                    ZPayVendorEditAction.ZPAY_MOBILE_NUMBER).trim();
            if (phoneCell.length() < 21) {
                zPay.setMobileNumber(phoneCell.replace("-", "").replace(" ", ""));
            } else {
                zPay.setMobileNumber(phoneCell.substring(0, 19).replace("-", "").replace(" ", ""));
            }
        } else {
            zPay.setMobileNumber(null);
        }
        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_EMAIL)) {
            if (webRequestData.getParameter(ZPayVendorEditAction.ZPAY_EMAIL).trim().length()
                    < 66) {
                zPay.setEmail(webRequestData.getParameter(ZPayVendorEditAction.ZPAY_EMAIL));
            } else {
                zPay.setEmail(webRequestData.getParameter(
                        ZPayVendorEditAction.ZPAY_EMAIL).substring(0, 64));
            }
        }

        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_NOTES)) {
            if (webRequestData.getParameter(ZPayVendorEditAction.ZPAY_NOTES).trim().length()
                    < 201) {
                zPay.setNotes(webRequestData.getParameter(ZPayVendorEditAction.ZPAY_NOTES));
            } else {
                zPay.setNotes(webRequestData.getParameter(
                        ZPayVendorEditAction.ZPAY_NOTES).substring(0, 199));
            }
        }

        // Works like a checkbox: only its presence counts, so an unchecked box, which sends
        // nothing, makes the vendor inactive.
        if (webRequestData.hasParameter(ZPayVendorEditAction.ZPAY_ACTIVE)) {
            zPay.setActive(true);
        } else {
            zPay.setActive(false);
        }

        zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // Default target is the edit page. It stays in effect when neither button is pressed, on
        // the first Delete press and after any exception.
        Dispatchable result = this.getDispatchable(ZPayVendorEditAction.class);
        try {
            // The key parameter is required here. If it is missing or non-numeric, parseInt
            // throws, and the catch below returns to the edit page with a message.
            int zpaykey = Integer.parseInt(webRequestData.getParameter(
                    ZPayVendorEditAction.ZPAY_KEY));
            ZPayVendor zPay;
            if (zpaykey == -1) {
                zPay = new ZPayVendor();
            } else {
                zPay = new ZPayVendorDataBean().getZPayVendor(zpaykey);
            }

            if (DeleteButtonTag.isPressed(webRequestData)) {
                // The flag is set before deleteZPay so that its persist writes the vendor as
                // deleted. On an unconfirmed first press, only the in-memory object changes.
                zPay.setDeleted(true);
                DeleteResult deleteResult = deleteZPay(zPay);
                if (deleteResult.isDeleted()) {
                    zPay.setDeleted(true);
                }
                // depending on the result of deletion, we will either go back to the search page or return to the edit page
                result = this.getDispatchable(deleteResult.isDeleted() ? ZPayVendorSearchAction.class : ZPayVendorEditAction.class);
            } else if (SaveButtonTag.isPressed(webRequestData)) {
                fillFromPage(zPay, webRequestData);
                new ZPayVendorDataBean().persist(zPay);
                result = this.getDispatchable(ZPayVendorSearchAction.class);
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent(
                    "Failed to persist ZPayVendor", ex);
        }
        return result;
    }

    /**
     * Two-step delete. A request is confirmed only when its secondDelete parameter equals "Y", and
     * only then is the flagged vendor persisted and a deleted result returned. Otherwise the
     * request is asked for confirmation and a not-deleted result sends the user back to the edit
     * page.
     */
    private DeleteResult deleteZPay(ZPayVendor zPay) {
        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;
        boolean secondDelete = webRequestData.getParameter("secondDelete").equals(
                "Y");
        if (secondDelete) {
            // we will delete it now (just set as deleted for now)
            deleteResult = DeleteResult.getYesDeletedResult(
                    "ValviZo Cloud Vendor Setting: " + zPay.getAccountID()
                    + " has been successfully removed", zPay);
            getActionMessage().addToPositiveContent(
                    "ValviZo Cloud Vendor: " + zPay.getAccountID()
                    + " has been successfully removed");

            // need to do the actual delete here before returning
            try {
                // Persisting the vendor with its deleted flag set is the whole delete; no row
                // removal happens here.
                zPay = new ZPayVendorDataBean().persist(zPay);
            } catch (Exception exe) {
                getActionMessage().addToNegativeContent("Failed to delete ZPayVendor", exe);
            }
        } else {
            // we pressed delete, but it was the first time -- we need to check for confirmation
            webRequestData.setAttribute("secondDelete", "Y");
            deleteResult = DeleteResult.getNotDeletedResult(
                    "Pressing Delete again will delete the ValviZo Cloud Vendor.");
            getActionMessage().addToNegativeContent(
                    "Pressing Delete again will delete the ValviZo Cloud Vendor.");
        }
        return deleteResult;
    }

}
