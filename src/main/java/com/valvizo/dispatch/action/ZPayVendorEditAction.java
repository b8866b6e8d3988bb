/*
 * Prepares the edit form for one zPay vendor. authorize checks membership and sets the save and
 * delete flags that the page reads through isAllowSave and isAllowDelete. execute then either
 * builds an empty vendor for a new entry or loads the stored one by key, and puts it in the
 * request for the vendor view. The public field-name constants are the parameter names that
 * ZPayVendorSaveAction reads back when the form is posted.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayVendor;

public class ZPayVendorEditAction extends AccountBaseAction {

    /**
     * Used both as the request attribute name for the vendor and as the label prefix of the
     * remembered view.
     */
    public static final String ZPAY_VENDOR = "zPayVendor";
    /**
     * Carries the vendor key. -1, or no value, means a new vendor; both this action and
     * ZPayVendorSaveAction read it.
     */
    public static final String ZPAY_KEY = "zPayVendorKey";
    public static final String ZPAY_FIRST_NAME = "zPayVendorFirstName";
    public static final String ZPAY_LAST_NAME = "zPayVendorLastName";
    public static final String ZPAY_PHONE_NUMBER = "zPayVendorPhoneNumber";
    public static final String ZPAY_MOBILE_NUMBER = "zPayVendorMobileNumber";
    public static final String ZPAY_EMAIL = "zPayVendorEmail";
    public static final String ZPAY_NOTES = "zPayVendorNotes";
    public static final String ZPAY_ACTIVE = "zPayVendorActive";

    public static final String ZPAY_SEARCH = "_search_zpay_vendor_data_key";
    public static final String ZPAY_NAME_SEARCH = "zPayVendorNameSearch";
    public static final String ZPAY_NOTES_SEARCH = "zPayVendorNotesSearch";
    public static final String ZPAY_FIRST_NAME_SEARCH = "zPayVendorFirstNameSearch";
    public static final String ZPAY_LAST_NAME_SEARCH = "zPayVendorLastNameSearch";
    public static final String ZPAY_PHONE_NUMBER_SEARCH = "zPayVendorPhoneNumberSearch";
    public static final String ZPAY_MOBILE_NUMBER_SEARCH = "zPayVendorMobileNumberSearch";
    public static final String ZPAY_ACTIVE_SEARCH = "zPayVendorActiveSearch";
    public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayVendorActiveSinceSearch";

    private boolean allowSave;
    private boolean allowDelete;

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    @Override
    public boolean isAllowSave() {
        return allowSave;
    }

    @Override
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * Read access needs admin status plus VALVIZO_USERS, CASHIER_ROLE or SUPPORT_ADMIN. Save also
     * needs ADMIN_USERS write access or SUPPORT_ADMIN read access. Delete needs ADMIN_USERS write
     * access.
     */
    public boolean authorize() {
        ValviZoUserToken loggedInUserToken = this.getWebContext().getLoggedInUserToken();
        if (loggedInUserToken == null) {
            return false;
        }
        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }
        if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
            return false;
        }
        // For example, a user with only SUPPORT_ADMIN read access can open and save a vendor but
        // gets no delete, because delete needs ADMIN_USERS write access.
        this.allowSave = loggedInUserToken.getMembership().hasWriteAccess(
                ACLCode.ADMIN_USERS)
                || loggedInUserToken.getMembership().hasReadAccess(
                        ACLCode.SUPPORT_ADMIN);
        this.allowDelete = loggedInUserToken.getMembership().hasWriteAccess(
                ACLCode.ADMIN_USERS);
        return true;
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        ZPayVendor zPayVendor = null;
        try {
            // Stays -1 when the key parameter is absent. A non-numeric key throws
            // NumberFormatException, which the catch below handles, leaving zPayVendor null.
            int zpayKey = -1;
            if (getWebRequestData().hasParameter(ZPAY_KEY)) {
                zpayKey = Integer.parseInt(getWebRequestData().getParameter(ZPAY_KEY));
            }
            if (zpayKey == -1) {
                // this is a new zpay vendor, cannot have delete
                allowDelete = false;
                zPayVendor = new ZPayVendor();
            } else {
                ZPayVendorDataBean zPayVendorDataBean = new ZPayVendorDataBean();
                zPayVendor = zPayVendorDataBean.getZPayVendor(zpayKey);
                // Records this edit page, with the vendor key in its query, as the back target,
                // labelled with the vendor's account ID.
                this.getWebContext().getSession().rememberView(
                        this.getActionURI(ZPayVendorEditAction.class,
                                ZPAY_KEY + "=" + zPayVendor.getKey()),
                        ZPAY_VENDOR + ": " + zPayVendor.getAccountID());
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent(
                    "Error retrieving netZPay entry: " + ex.getMessage(), ex);
        }

        getWebRequestData().setAttribute(ZPAY_VENDOR, zPayVendor);
        return WebView.zPayVendorView;
    }
}
