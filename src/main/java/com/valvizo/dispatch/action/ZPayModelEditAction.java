package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPayModelDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ZPayModel;

/**
 * This class displays the web page to add/update netZPay to the database.
 * It checks to see the admin user has the right access to the page before
 * allowing any kind of activity on the page.
 */
public class ZPayModelEditAction extends AccountBaseAction {
    
    public static final String ZPAY_MODEL = "zPayModel";
    public static final String ZPAY_KEY = "zPayModelKey";
    public static final String ZPAY_VENDOR_KEY = "zPayModelVendorKey";
    public static final String ZPAY_NOTES = "zPayModelNotes";
    public static final String ZPAY_ACTIVE = "zPayModelActive";
    public static final String ZPAY_SEARCH = "_search_zpay_model_data_key";
    public static final String ZPAY_VENDOR_SEARCH_KEY = "zPayModelVendorSearchKey";
    public static final String ZPAY_NAME_SEARCH = "zPayModelNameSearch";
    public static final String ZPAY_ACTIVE_SEARCH = "zPayModelActiveSearch";
    public static final String ZPAY_ACTIVE_SINCE_SEARCH = "zPayModelActiveSinceSearch";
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
     * Entry needs a logged-in admin with read access on one of three ACL codes; save and delete
     * rights are then decided separately.
     */
    @Override
    public boolean authorize() {
        ValviZoUserToken loggedInUserToken = getWebContext().getLoggedInUserToken();

        if (loggedInUserToken == null) {
            return false;
        }

        if (!loggedInUserToken.getMembership().isAdmin()) {
            return false;
        }

        if (!(loggedInUserToken.getMembership().hasReadAccess(ACLCode.VALVIZO_USERS) || loggedInUserToken.getMembership().hasReadAccess(ACLCode.CASHIER_ROLE) || loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
            return false;
        }

        // Save is granted to write access on ADMIN_USERS or read access on SUPPORT_ADMIN; delete
        // needs write access on ADMIN_USERS.
        allowSave = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS) || loggedInUserToken.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN);
        allowDelete = loggedInUserToken.getMembership().hasWriteAccess(ACLCode.ADMIN_USERS);
        return true;
    }

    @Override
    public boolean validate() {
        // Nothing to validate since there are no inputs from the user.
        return true;
    }

    @Override
    public Dispatchable execute() {
        ZPayModel zPayModel = null;

        try {
            // -1 means no key was sent, which opens an empty form for a new model instead of
            // loading one.
            int zpayKey = -1;
            // We try to get the model key from the request.
            if (getWebRequestData().hasParameter(ZPAY_KEY)) {
                String zpayKeyParam = getWebRequestData().getParameter(ZPAY_KEY);
                // A non-numeric key throws NumberFormatException, which the catch below reports;
                // zPayModel then stays null in the request.
                zpayKey = Integer.parseInt(zpayKeyParam);
            }

            if (zpayKey == -1) {
                // A new, unsaved model has nothing to delete, so delete is turned off regardless
                // of the rights granted in authorize.
                allowDelete = false;
                zPayModel = new ZPayModel();
            } else {
    
                zPayModel = new ZPayModelDataBean().getZPayModel(zpayKey);

                // Only an existing model is added to the view history, keyed by its key so
                // returning to it reloads the same record.
                getWebContext().getSession().rememberView(getActionURI(ZPayModelEditAction.class, "zPayModelKey=" + zPayModel.getKey()), "zPayModel: " + zPayModel.getAccountID());                
            }

        } catch (Exception ex) {
            // An attempt to retrieve the netZPay entry failed. Show an error to the user.
            getActionMessage().addToNegativeContent("Error retrieving netZPay entry: " + ex.getMessage(), ex);
        }

        getWebRequestData().setAttribute("zPayModel", zPayModel);

        return WebView.zPayModelView;
    }
}
