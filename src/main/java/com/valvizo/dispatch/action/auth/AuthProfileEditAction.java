/*
 * Builds the authentication connector page. For each profile type in order, it loads the ordered
 * profiles and resolves their connector entries and names through the base class helpers. For the
 * standard profile type, it also records per-profile username lookup support and an overall flag.
 * It then checks pay points to see whether self-serve is available. Any exception stops the
 * gathering and adds an error, but whatever was collected up to that point is still stored in the
 * request for authProfileEditView.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.AuthProfileType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.LDAP;
import com.valvizo.value.PayPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the class that defines the AuthProfileEditAction business rules.
 *
 */
public class AuthProfileEditAction extends AuthProfileBaseAction {

    /**
     * @see com.valvizo.dispatch.action.WebAction#authorize()
     */
    public boolean authorize() {
        // Authorization is left entirely to the base class's standard edit check.
        return super.performStandardEditAuthorization();
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#validate()
     */
    public boolean validate() {
        // The page takes no input that needs checking.
        return true;
    }

    /**
     * @see com.valvizo.dispatch.action.WebAction#execute()
     */
    public Dispatchable execute() {
        DataTransferObject authEntry;
        WebRequestData webRequestData = super.getWebRequestData();

        Map<Integer, String> authKeyToAuthNameMap = new HashMap<Integer, String>();
        Map<Integer, Boolean> authKeyToUsernameLookupSupportMap = new HashMap<Integer, Boolean>();
        // Starts TRUE and can only flip to FALSE. For example, three active standard profiles with
        // one lacking support give FALSE overall, with two TRUE and one FALSE in the per-key map.
        Boolean usernameLookupSupported = Boolean.TRUE;
        Boolean selfServeEnabled = Boolean.FALSE;
        Map<AuthProfileType, List<AuthProfile>> authProfileTypeToAuthListMap = new HashMap<AuthProfileType, List<AuthProfile>>();

        // Get the authentication profiles in the order they appear.
        try {
            AuthProfileDataBean authProfileDataBean = new AuthProfileDataBean();

            // The iteration order comes from AuthProfileType.getOrderedList, and profiles within
            // each type come from the data bean's ordered list.
            for (AuthProfileType profileType : AuthProfileType.getOrderedList()) {
                List<AuthProfile> orderedAuthList = authProfileDataBean.getOrderedList(profileType);
                Map<Integer, ? extends DataTransferObject> authKeyToAuthEntryMap = getAuthKeyToAuthEntryMap(orderedAuthList);

                Map<Integer, String> profileAuthKeyToAuthNameMap = getAuthKeyToAuthNameMap(authKeyToAuthEntryMap);
                // putAll merges the names of all profile types into one map keyed by profile key.
                authKeyToAuthNameMap.putAll(profileAuthKeyToAuthNameMap);

                authProfileTypeToAuthListMap.put(profileType, orderedAuthList);

                if (!AuthProfileType.StandardAuth.equals(profileType)) {
                    // Username lookup is only checked for the Standard Authentication profile type.
                    continue;
                }

                // Determine if username lookup is supported for the active authentication connectors.
                for (AuthProfile authProfile : orderedAuthList) {
                    // Inactive profiles get no map entry and never affect the overall flag.
                    if (!authProfile.isActive()) {
                        continue;
                    }
                    // The type-level check comes first. When the type lacks support, the connector
                    // entry is not consulted at all.
                    if (!authProfile.getAuthType().isUsernameLookupSupported()) {
                        usernameLookupSupported = Boolean.FALSE;
                        authKeyToUsernameLookupSupportMap.put(authProfile.getKey(), Boolean.FALSE);
                        continue;
                    }
                    // A profile whose entry failed to load has no map entry. authEntry is then
                    // null, matches neither instanceof test, and ends in the final branch.
                    authEntry = authKeyToAuthEntryMap.get(authProfile.getKey());
                    if (authEntry instanceof ExternalAuth) {
                        ExternalAuth externalAuth = (ExternalAuth) authEntry;
                        if (!externalAuth.isUsernameLookupConfigured()) {
                            usernameLookupSupported = Boolean.FALSE;
                            authKeyToUsernameLookupSupportMap.put(authProfile.getKey(), Boolean.FALSE);
                        } else {
                            authKeyToUsernameLookupSupportMap.put(authProfile.getKey(), Boolean.TRUE);
                        }
                    } else if (authEntry instanceof LDAP) {
                        LDAP ldap = (LDAP) authEntry;
                        if (!ldap.isUsernameLookupSupported()) {
                            usernameLookupSupported = Boolean.FALSE;
                            authKeyToUsernameLookupSupportMap.put(authProfile.getKey(), Boolean.FALSE);
                        } else {
                            authKeyToUsernameLookupSupportMap.put(authProfile.getKey(), Boolean.TRUE);
                        }
                    } else {
                        // This supports Username lookup.
                        authKeyToUsernameLookupSupportMap.put(authProfile.getKey(), Boolean.TRUE);
                    }
                }
            }

            // Determine if Self Serve page is available.
            List<PayPoint> payPointList = new PayPointDataBean().getAllPayPoints();
            // A single pay point allowing self-serve sets the flag. The loop does not break, but
            // further matches leave the result unchanged.
            for (PayPoint payPoint : payPointList) {
                if (payPoint.isAllowSelfServe()) {
                    selfServeEnabled = Boolean.TRUE;
                }
            }

        } catch (Exception ex) {
            // Every exception, not only data access errors, is caught here, so the view attributes
            // below are always set.
            super.getActionMessage().addToNegativeContent("Failed to retrieve authentication order", ex);
        }

        // Keep track of the default view.
        super.getWebContext().getSession().rememberView(super.getActionURI(this.getClass()), "Authentication Connectors");

        // Store the result in the request.
        webRequestData.setAttribute("selfServeEnabled", selfServeEnabled);
        webRequestData.setAttribute("authProfileTypeToAuthListMap", authProfileTypeToAuthListMap);
        webRequestData.setAttribute("authKeyToAuthNameMap", authKeyToAuthNameMap);
        webRequestData.setAttribute("authKeyToUsernameLookupSupportMap", authKeyToUsernameLookupSupportMap);
        webRequestData.setAttribute("usernameLookupSupported", usernameLookupSupported);
        return WebView.authProfileEditView;
    }
}
