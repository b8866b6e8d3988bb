package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthenticationType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.NDSAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit action for an NDS setting: loads the setting and its auth profile by key, or blank ones
 * when no key is given, and exposes them to the NDS edit view.
 */
public class NDSEditAction extends BaseEditSaveAction {

    /**
     * Request parameter carrying the NDS setting key; the save action reads it too and writes it
     * back after a save or copy.
     */
    public static final String NDS_KEY = "ndsKey";

    /**
     * Retrieves the ACL code needed for this action.
     *
     * @return the ACL code needed for this action
     */
    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    /**
     * Retrieves the list of classes that the user can set as the default class.
     *
     * @return list of potential default classes (or empty list on error)
     */
    public List<ValviZoClass> getPotentialClassList() {
        List<ValviZoClass> potentialClassList = null;

        try {
            // Users with write access to ValviZo users get the full class list; everyone else gets
            // only the user class list.
            if (getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)) {
                potentialClassList = new ValviZoUserManager().getPotentialClassList(null);
            } else {
                potentialClassList = new ValviZoUserManager().getPotentialUserClassList(null);
            }
        } catch (DataAccessException ex) {
            String errMsg = "Error occurred while retrieving potential classes: " + ex.getMessage() + '.';

            getActionMessage().addToNegativeContent(errMsg, ex);
        }

        // A data access failure leaves the list null, so callers always receive a list, possibly
        // empty, never null.
        if (potentialClassList == null) {
            potentialClassList = new ArrayList<>();
        }

        return potentialClassList;
    }

    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    /**
     * Performs validation required for this action, returning a boolean value
     * as to whether the validation was successful or not. Implementors of this
     * method will typically check that incoming request parameters are not
     * null, and #return true if all items in the request needed to perform the
     * action are present.
     *
     * @return true if the validation was a success, or false if it failed
     */
    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        NDSAuth ndsAuth;
        AuthProfile authProfile;

        if (webRequestData.hasParameter(NDS_KEY)) {
            try {
                // A non-numeric key throws here and ends up in the catch below, so the page shows
                // blank objects instead of failing.
                int ndsKey = Integer.parseInt(webRequestData.getParameter(NDS_KEY));

                ndsAuth = new NDSAuthDataBean().getNDSAuth(ndsKey);
                // The profile is looked up by auth type plus the NDS key, not by its own profile
                // key.
                authProfile = new AuthProfileDataBean().getByAuthTypeAndKey(AuthenticationType.NDS, ndsKey);

                getWebContext().getSession()
                        .rememberView(
                                getActionURI(NDSEditAction.class, (NDS_KEY + '=') + ndsAuth.getKey()),
                                "NDS: " + ndsAuth.getName());
            } catch (Exception ex) {
                // Any failure, including a missing record, falls back to new, unsaved objects so
                // the view can still render.
                getActionMessage().addToNegativeContent("Failed to retrieve NDS Settings", ex);

                ndsAuth = new NDSAuth();
                authProfile = new AuthProfile();
            }
        } else {
            ndsAuth = new NDSAuth();
            authProfile = new AuthProfile();
        }

        // Delete stays offered only for a setting that is already persistent; a new or fallback
        // object cannot be deleted.
        setAllowDelete(isAllowDelete() && ndsAuth.isPersistent());
        webRequestData.setAttribute("ndsAuth", ndsAuth);
        webRequestData.setAttribute("authProfile", authProfile);

        return WebView.authNDSEditView;
    }

}
