package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayGroupDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayGroup;

/**
 * The Class ZPayGroupEditAction.
 */
public class ZPayGroupEditAction extends AccountBaseAction {

    /** The Constant ZPAY_CUSTOMER_KEY. */
    public static final String ZPAY_CUSTOMER_KEY = "zPayGroupCustomerKey";
    /** The Constant ZPAY_REGION_KEY. */
    public static final String ZPAY_REGION_KEY = "zPayGroupRegionKey";
    /** The Constant ZPAY_KEY. */
    public static final String ZPAY_KEY = "zPayGroupKey";
    /** The Constant ZPAY_FIRST_NAME. */
    public static final String ZPAY_FIRST_NAME = "zPayGroupFirstName";
    /** The Constant ZPAY_LAST_NAME. */
    public static final String ZPAY_LAST_NAME = "zPayGroupLastName";
    /** The Constant ZPAY_PHONE_NUMBER. */
    public static final String ZPAY_PHONE_NUMBER = "zPayGroupPhoneNumber";
    /** The Constant ZPAY_MOBILE_NUMBER. */
    public static final String ZPAY_MOBILE_NUMBER = "zPayGroupMobileNumber";
    /** The Constant ZPAY_EMAIL. */
    public static final String ZPAY_EMAIL = "zPayGroupEmail";
    /** The Constant ZPAY_NOTES. */
    public static final String ZPAY_NOTES = "zPayGroupNotes";
    /** The Constant ZPAY_ACTIVE. */
    public static final String ZPAY_ACTIVE = "zPayGroupActive";
    /** The Constant ZPAY_SEARCH. */
    public static final String ZPAY_SEARCH = "_search_zpay_Group_data_key";
    /** The Constant ZPAY_GROUP. */
    public static final String ZPAY_GROUP = "zPayGroup";

    /** The Constant ZPAY_NAME_SEARCH. */
    public static final String ZPAY_NAME_SEARCH = "zPayGroupNameSearch";
    /** The Constant ZPAY_FIRST_NAME_SEARCH. */
    public static final String ZPAY_FIRST_NAME_SEARCH = "zPayGroupFirstNameSearch";
    /** The Constant ZPAY_LAST_NAME_SEARCH. */
    public static final String ZPAY_LAST_NAME_SEARCH = "zPayGroupLastNameSearch";
    /** The Constant ZPAY_NOTES_SEARCH. */
    public static final String ZPAY_NOTES_SEARCH = "zPayGroupNotesSearch";
    /** The Constant ZPAY_PHONE_NUMBER_SEARCH. */
    public static final String ZPAY_PHONE_NUMBER_SEARCH = "zPayGroupPhoneNumberSearch";
    /** The Constant ZPAY_MOBILE_NUMBER_SEARCH. */
    public static final String ZPAY_MOBILE_NUMBER_SEARCH = "zPayGroupMobileNumberSearch";
    /** The Constant ZPAY_ACTIVE_SEARCH. */
    public static final String ZPAY_ACTIVE_SEARCH = "zPayGroupActiveSearch";
    /** The Constant ZPAY_ACTIVE_SINCE_SEARCH. */
    public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayGroupActiveSinceSearch";

    /** The allow save. */
    private boolean allowSave;
    /** The allow delete. */
    private boolean allowDelete;

    /**
     * Returns SYSTEM_POLICY for this action.
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    /**
     * Checks if is allow save.
     *
     * @return true, if is allow save
     */
    @Override
    public boolean isAllowSave() {
        return allowSave;
    }

    /**
     * Checks if is allow delete.
     *
     * @return true, if is allow delete
     */
    @Override
    public boolean isAllowDelete() {
        return allowDelete;
    }

    /**
     * Authorize.
     *
     * @return true, if successful
     */
    public boolean authorize() {
        // Unlike the device search, SITE_ADMIN read access is not accepted here.
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();
        if (loggedInUserToken == null) {
            return false;
        }
        // User or group membership.
        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }
        if (!loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE)
                && !loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
            return false;
        }
        // Save is allowed with ADMIN_USERS write or SUPPORT_ADMIN read. Delete needs ADMIN_USERS
        // write.
        allowSave = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS)
                || loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
        allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        return true;
    }

    /**
     * Validate.
     *
     * @return true, if successful
     */
    public boolean validate() {
        return true;
    }

    /**
     * Execute.
     *
     * @return the dispatchable
     */
    public Dispatchable execute() {
        ZPayGroup zPayGroup = null;
        try {
            // -1 marks a new group, both when the key parameter is absent and when the request
            // passes it. ZPayGroupSaveAction uses the same sentinel.
            int zpayKey = -1;
            if (getWebRequestData().hasParameter(ZPAY_KEY)) {
                // A non-numeric key lands in the catch below, and a null group is passed to the
                // view.
                zpayKey = Integer.parseInt(getWebRequestData().getParameter(ZPAY_KEY));
            }
            if (zpayKey == -1) {
                // Delete is switched off for an unsaved group even when authorize() granted it.
                allowDelete = false;
                zPayGroup = new ZPayGroup();
            } else {
                zPayGroup = new ZPayGroupDataBean().getZPayGroup(zpayKey);
                // Only existing groups are remembered as a view, labelled with their account ID.
                getWebContext().getSession().rememberView(this.getActionURI(ZPayGroupEditAction.class,
                        ZPAY_KEY + "=" + zPayGroup.getKey()), "zPayGroup: " + zPayGroup.getAccountID());
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error retrieving netZPay entry: " + ex.getMessage(), ex);
        }
        getWebRequestData().setAttribute(ZPAY_GROUP, zPayGroup);
        return WebView.zPayGroupView;
    }
}
