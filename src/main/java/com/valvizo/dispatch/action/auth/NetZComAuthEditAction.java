package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.NetZComAuthDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.NetZComAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit action for a NetZCom authentication setting: loads the setting and its profile by key, or
 * blank ones when no key is given, for the NCA edit view.
 */
public class NetZComAuthEditAction extends BaseEditSaveAction {
    /**
     * Request parameter carrying the NetZCom setting key; the save action reads it as well as the
     * literal "ncaKey".
     */
    public static final String NCA_KEY = "ncaKey";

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
        NetZComAuth netZComAuth;
        AuthProfile authProfile;

        if (webRequestData.hasParameter(NCA_KEY)) {
            try {
                // A non-numeric key throws here and falls through to the blank-object fallback.
                int ncaKey = Integer.parseInt(webRequestData.getParameter(NCA_KEY));

                netZComAuth = new NetZComAuthDataBean().getNetZComAuth(ncaKey);
                // The profile is looked up by the NCA auth type together with this key, not by its
                // own profile key.
                authProfile = new AuthProfileDataBean().getByAuthTypeAndKey(AuthenticationType.NCA, ncaKey);

                getWebContext().getSession()
                        .rememberView(
                                getActionURI(NetZComAuthEditAction.class, (NCA_KEY + '=') + netZComAuth.getKey()),
                                "NetZCoreAuth: " + netZComAuth.getName());
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Failed to retrieve AVRO Authentication Settings", ex);

                netZComAuth = new NetZComAuth();
                authProfile = new AuthProfile();
                // A profileType request attribute, if set earlier in the request, presets the new
                // profile's type; it must be an AuthProfileType or the cast fails.
                if (webRequestData.hasAttribute("profileType")) {
                    AuthProfileType profileType = (AuthProfileType) webRequestData.getAttribute("profileType");
                    authProfile.setProfileType(profileType);
                }
            }
        } else {
            netZComAuth = new NetZComAuth();
            authProfile = new AuthProfile();
            // Same preset as in the fallback branch, so a new setting opens with the requested
            // profile type.
            if (webRequestData.hasAttribute("profileType")) {
                AuthProfileType profileType = (AuthProfileType) webRequestData.getAttribute("profileType");
                authProfile.setProfileType(profileType);
            }
        }

        // Delete stays offered only for a setting that is already persistent.
        setAllowDelete(isAllowDelete() && netZComAuth.isPersistent());
        webRequestData.setAttribute("ncaAuth", netZComAuth);
        webRequestData.setAttribute("authProfile", authProfile);

        return WebView.authNCAEditView;
    }
}
