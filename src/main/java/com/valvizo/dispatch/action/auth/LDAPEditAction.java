/*
 * Prepares one page of the three-step LDAP setting wizard. execute works out the step from the
 * posted wizardStep and the Next or Prev button, and keeps it within 1 to 3. It then loads the
 * LDAP setting and its LDAP auth profile by key. When there is no key, or loading fails, it builds
 * a new setting from request values and forces step 1. The setting, the profile, the step and the
 * option lists the views use are put into request attributes, and the step picks the view.
 * getPotentialClassList supplies the default class choices, and the list it gives depends on the
 * user's write access to VALVIZO_USERS.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.types.LDAPAuthType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.LDAP;
import com.valvizo.value.ValviZoClass;
import com.valvizo.webtags.NextButtonTag;
import com.valvizo.webtags.PrevButtonTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one step of the three-step LDAP setting wizard: the LDAP setting named by ldapKey (a
 * parameter, or an attribute set by the directory browser), or a new one filled from the defaults
 * that {@link NewAuthAction} puts in the request, or that step 1 posted when it could not be saved. Next and Prev move from the posted wizardStep.
 */
public class LDAPEditAction extends BaseEditSaveAction {

    public static final String LDAP_KEY = "ldapKey";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    /**
     * Classes the user can set as the default class (empty on error).
     */
    public List<ValviZoClass> getPotentialClassList() {
        List<ValviZoClass> potentialClassList = null;
        try {
            // Users who can write VALVIZO_USERS get getPotentialClassList; all others get
            // getPotentialUserClassList.
            if (getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)) {
                potentialClassList = new ValviZoUserManager().getPotentialClassList(null);
            } else {
                potentialClassList = new ValviZoUserManager().getPotentialUserClassList(null);
            }
        } catch (DataAccessException ex) {
            getActionMessage().addToNegativeContent("Error occurred while retrieving potential classes: " + ex.getMessage() + '.', ex);
        }
        // Never returns null: both a lookup error and a null result give an empty list.
        return potentialClassList == null ? new ArrayList<ValviZoClass>() : potentialClassList;
    }

    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    public boolean validate() {
        return true;
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();

        // Stays 1 when wizardStep is absent or not a number, since parseInt throws
        // NumberFormatException for both.
        int wizardStep = 1;
        try {
            wizardStep = Integer.parseInt(webRequestData.getParameter(LDAPSaveAction.WIZARD_STEP));
        } catch (NumberFormatException ex) {
            // First visit: step 1.
        }
        if (NextButtonTag.isPressed(webRequestData)) {
            wizardStep++;
        } else if (PrevButtonTag.isPressed(webRequestData)) {
            wizardStep--;
        }
        // Keeps the step in range; for example step 3 with Next gives 4, which becomes 3, and step
        // 1 with Prev gives 0, which becomes 1.
        wizardStep = Math.max(1, Math.min(3, wizardStep));

        // An attribute set earlier in this request wins over the posted parameter.
        String ldapKey = webRequestData.hasAttribute(LDAP_KEY)
                ? webRequestData.getAttribute(LDAP_KEY).toString() : webRequestData.getParameter(LDAP_KEY);

        LDAP ldap = null;
        AuthProfile authProfile = null;
        // Null, empty and "-1" all mean a new setting; a non-numeric key throws in parseInt, is
        // reported, and is also treated as new.
        if (ldapKey != null && !ldapKey.isEmpty() && !ldapKey.equals("-1")) {
            try {
                ldap = new LDAPDataBean().getLDAP(Integer.parseInt(ldapKey));
                // The profile is matched by the LDAP auth type and the setting's key.
                authProfile = new AuthProfileDataBean().getByAuthTypeAndKey(AuthenticationType.LDAP, ldap.getKey());
                getWebContext().getSession().rememberView(
                        getActionURI(LDAPEditAction.class, LDAP_KEY + '=' + ldap.getKey()), "LDAP: " + ldap.getLdapName());
            } catch (Exception ex) {
                getActionMessage().addToNegativeContent("Failed to retrieve LDAP Settings", ex);
                // Cleared so that the new-setting branch below runs after a failed load.
                ldap = null;
            }
        }
        if (ldap == null) {
            // A new setting starts from the defaults of the chosen directory kind.
            ldap = new LDAP();
            authProfile = new AuthProfile();
            authProfile.setAuthType(AuthenticationType.LDAP);
            // A profile type object put in the request by NewAuthAction is preferred over a posted
            // key; with neither, StandardAuth is used.
            if (webRequestData.getAttribute(NewAuthAction.PROFILE_TYPE_KEY) instanceof AuthProfileType) {
                authProfile.setProfileType((AuthProfileType) webRequestData.getAttribute(NewAuthAction.PROFILE_TYPE_KEY));
            } else if (webRequestData.hasParameter(LDAPSaveAction.PROFILE_TYPE_KEY)) {
                authProfile.setProfileType(AuthProfileType.findByKey(Integer.parseInt(webRequestData.getParameter(LDAPSaveAction.PROFILE_TYPE_KEY))));
            } else {
                authProfile.setProfileType(AuthProfileType.StandardAuth);
            }
            ldap.setLdapName(webRequestData.getParameter(LDAPSaveAction.LDAP_NAME_KEY));
            ldap.setUrl(webRequestData.getParameter(LDAPSaveAction.LDAP_SERVER_KEY));
            ldap.setSearchUserDN(webRequestData.getParameter(LDAPSaveAction.SEARCH_USER_DN_KEY));
            // Without posted values, the auth type defaults to SIMPLE and the method to
            // SEARCH_AND_AUTH.
            ldap.setAuthType(webRequestData.hasParameter(LDAPSaveAction.AUTH_TYPE_KEY)
                    ? LDAPAuthType.findAuthType(webRequestData.getParameter(LDAPSaveAction.AUTH_TYPE_KEY)) : LDAPAuthType.SIMPLE);
            ldap.setAuthMethodType(webRequestData.hasParameter(LDAPSaveAction.AUTH_METHOD_KEY)
                    ? LDAPAuthMethodType.findByKey(Integer.parseInt(webRequestData.getParameter(LDAPSaveAction.AUTH_METHOD_KEY)))
                    : LDAPAuthMethodType.SEARCH_AND_AUTH);
            ldap.setSearchAuthFilter(webRequestData.getParameter(LDAPSaveAction.SEARCH_AUTH_FILTER_KEY));
            ldap.setSearchDomainFilter(webRequestData.getParameter(LDAPSaveAction.SEARCH_DOMAIN_FILTER_KEY));
            ldap.setCardSwipeRegEx(webRequestData.getParameter(LDAPSaveAction.CARD_SWIPE_REG_EX_KEY));
            ldap.setAttrAccountID(webRequestData.getParameter(LDAPSaveAction.ACCOUNT_ID_FIELD_KEY));
            ldap.setAttrFirstName(webRequestData.getParameter(LDAPSaveAction.FIRST_NAME_FIELD_KEY));
            ldap.setAttrLastName(webRequestData.getParameter(LDAPSaveAction.LAST_NAME_FIELD_KEY));
            ldap.setAttrEmail(webRequestData.getParameter(LDAPSaveAction.EMAIL_FIELD_KEY));
            // A new setting always shows step 1; for example posted step 1 with Next computes 2
            // above, but it is reset here.
            wizardStep = 1;
        }

        // Delete is offered only when the inherited permission allows it and the setting is
        // already stored.
        setAllowDelete(isAllowDelete() && ldap.isPersistent());
        webRequestData.setAttribute("ldap", ldap);
        webRequestData.setAttribute("authProfile", authProfile);
        webRequestData.setAttribute(LDAPSaveAction.WIZARD_STEP, wizardStep);
        webRequestData.setAttribute("ldapAuthTypes", LDAPAuthType.getAll());
        // The drop down offers exactly these three methods, in this order.
        webRequestData.setAttribute("ldapAuthMethodTypes", Arrays.asList(LDAPAuthMethodType.AUTH_ONLY, LDAPAuthMethodType.SEARCH_AND_AUTH, LDAPAuthMethodType.SEARCH_ONLY));
        webRequestData.setAttribute("databaseDrivers", DatabaseDriver.asList());

        // Steps 1, 2 and 3 each have their own view.
        return wizardStep == 1 ? WebView.authLDAPStep1View : wizardStep == 2 ? WebView.authLDAPStep2View : WebView.authLDAPStep3View;
    }
}
