/*
 * Handles the first step of creating an authentication profile. When no connector has been chosen,
 * it fills the request with parallel lists of connector keys, labels and logos and shows the
 * selection view. Once a choice arrives, as a submitted label or a pressed button, it presets
 * editor parameters and forwards to the matching edit action. The profile type is read from the
 * request and defaults to standard. It decides which connectors are listed and which search
 * filters and card swipe pattern are preset. Only a logged-in admin with write access to system
 * policy passes authorize.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.webtags.ButtonTag;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NewAuthAction extends WebAction {

    /**
     * Matches the literal registered sign so execute can rewrite it as the "&reg;" entity used in
     * CHOICE_MSAD and CHOICE_NDS, making a submitted label compare equal to the constant.
     */
    private static final Pattern PATTERN_REGISTERED = Pattern.compile("\\u00AE");

    /**
     * Choice labels are compared case-insensitively against the submitted button value in execute,
     * so each label must match what the selection view submits. The MSAD and NDS labels hold the
     * entity form that PATTERN_REGISTERED produces.
     */
    public static final String CHOICE_LDAP = "LDAP Server";
    public static final String CHOICE_MSAD = "Microsoft&reg; Active Directory";
    public static final String CHOICE_Ned = "Novell eDirectory";
    public static final String CHOICE_EXT_COMMAND = "Custom Command";
    public static final String CHOICE_EXT_DB_CONNECT = "Database Connect";
    public static final String CHOICE_EXT_DB_QUERY = "Database Query";
    public static final String CHOICE_EXT_SSH = "SSH";
    public static final String CHOICE_NDS = "Novell&reg; Directory Services";
    public static final String CHOICE_NCA = "AVRO Authentication";
    public static final String CHOICE_BANNER = "Banner";
    /**
     * PROFILE_TYPE_KEY names the request attribute holding the AuthProfileType object.
     * PROFILE_TYPE_KEY_KEY names the request parameter holding its integer key, which execute
     * reads.
     */
    public static final String PROFILE_TYPE_KEY = "profileType";
    public static final String PROFILE_TYPE_KEY_KEY = "profileTypeKey";

    /**
     * Button keys are checked with ButtonTag.isPressed as the alternative to a label match.
     * serveChoices publishes every key except Cancel in the key list.
     */
    public static final String CANCLE_ACTION_KEY = "Cancel";
    public static final String LDAP_ACTION_KEY = "LDAP";
    public static final String MSAD_ACTION_KEY = "MSAD";
    public static final String NeD_ACTION_KEY = "NeD";
    public static final String EXT_COMMAND_ACTION_KEY = "ExtCommand";
    public static final String EXT_DB_CONNECT_ACTION_KEY = "ExtDbConnect";
    public static final String EXT_DB_QUERY_ACTION_KEY = "ExtDbQuery";
    public static final String SSH_ACTION_KEY = "Ssh";
    public static final String NDS_ACTION_KEY = "NDS";
    public static final String NCA_ACTION_KEY = "NCA";
    public static final String BANNER_ACTION_KEY = "Banner";

    @Override
    public boolean authorize() {
        ValviZoUserToken module_token = getWebContext().getLoggedInUserToken();
        if (module_token == null) {
            return false;
        }
        if (!(module_token.getMembership().isAdmin())) {
            return false;
        }
        if (!(module_token.getMembership().hasWriteAccess(ACLCode.SYSTEM_POLICY))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean validate() {
        // Accepts every request; the profile type parameter is only parsed later, in execute.
        return true;
    }

    /**
     * Builds three parallel lists in which index i of each describes the same connector, so every
     * entry must be added to all three lists in the same order. Standard profiles get nine
     * connectors and swipe-only profiles get four (LDAP, MSAD, DB query, NCA). Any other type gets
     * none before the demo check.
     */
    private void serveChoices(AuthProfileType profileType) {
        List<String> authConnectorKeyList = new ArrayList<String>();
        List<String> authConnectorChoiceList = new ArrayList<String>();
        List<String> authConnectorLogoList = new ArrayList<String>();

        if (AuthProfileType.StandardAuth.equals(profileType)) {
            authConnectorKeyList.add(LDAP_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_LDAP);
            authConnectorLogoList.add("/images/logo/openldap-logo.png");

            authConnectorKeyList.add(MSAD_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_MSAD);
            authConnectorLogoList.add("/images/logo/microsoft-activedirectory.png");

            authConnectorKeyList.add(NeD_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_Ned);
            authConnectorLogoList.add("/images/logo/novell-logo.png");

            authConnectorKeyList.add(EXT_COMMAND_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_EXT_COMMAND);
            authConnectorLogoList.add("/images/terminal_padded.png");

            authConnectorKeyList.add(EXT_DB_CONNECT_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_EXT_DB_CONNECT);
            authConnectorLogoList.add("/images/logo/db-connect-auth.png");

            authConnectorKeyList.add(EXT_DB_QUERY_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_EXT_DB_QUERY);
            authConnectorLogoList.add("/images/logo/db-query-auth.png");

            authConnectorKeyList.add(SSH_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_EXT_SSH);
            authConnectorLogoList.add("/images/logo/openssh.png");

            authConnectorKeyList.add(NDS_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_NDS);
            authConnectorLogoList.add("/images/logo/novell-logo.png");

            authConnectorKeyList.add(NCA_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_NCA);
            authConnectorLogoList.add("/images/logo/avro-logo.png");

        } else if (AuthProfileType.SwipeOnlyAuth.equals(profileType)) {
            authConnectorKeyList.add(LDAP_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_LDAP);
            authConnectorLogoList.add("/images/logo/openldap-logo.png");

            authConnectorKeyList.add(MSAD_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_MSAD);
            authConnectorLogoList.add("/images/logo/microsoft-activedirectory.png");

            authConnectorKeyList.add(EXT_DB_QUERY_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_EXT_DB_QUERY);
            authConnectorLogoList.add("/images/logo/db-query-auth.png");

            authConnectorKeyList.add(NCA_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_NCA);
            authConnectorLogoList.add("/images/logo/avro-logo.png");
        }

        // Banner is appended last and only when a demo pay point exists. A standard profile in
        // demo mode therefore lists ten entries and a swipe-only profile lists five.
        boolean isDemoMode = (new PayPointDataBean()).hasDemoPayPoint();
        if(isDemoMode) {
            authConnectorKeyList.add(BANNER_ACTION_KEY);
            authConnectorChoiceList.add(CHOICE_BANNER);
            authConnectorLogoList.add("/images/logo/banner.png");
        }

        getWebRequestData().setAttribute("authConnectorKeyList", authConnectorKeyList);
        getWebRequestData().setAttribute("authConnectorChoiceList", authConnectorChoiceList);
        getWebRequestData().setAttribute("authConnectorLogoList", authConnectorLogoList);

        // Stores the resolved profile type next to the three lists for the selection view.
        getWebRequestData().setAttribute(PROFILE_TYPE_KEY, profileType);
    }

    @Override
    public Dispatchable execute() {
        Dispatchable action;
        WebRequestData reqData = getWebRequestData();

        // Submitted button labels may carry a literal registered sign; normalize it to the entity used in the choice labels
        String navSelection = reqData.getParameter("_submit_button");
        if (navSelection != null) {
            navSelection = PATTERN_REGISTERED.matcher(navSelection).replaceAll("&reg;");
        } else {
            // An absent parameter becomes the empty string so the equalsIgnoreCase checks below
            // need no null test; the empty string matches no choice label.
            navSelection = "";
        }
        
        // Defaults to StandardAuth when no key is submitted. A non-numeric key makes
        // Integer.valueOf throw NumberFormatException.
        AuthProfileType profileType = AuthProfileType.StandardAuth;
        if (reqData.hasParameter(PROFILE_TYPE_KEY_KEY)) {
            profileType = AuthProfileType.findByKey(Integer.valueOf(reqData.getParameter(PROFILE_TYPE_KEY_KEY)));
        }        

        // Standard profiles get domain and user search filters with ${Domain} and ${User}
        // placeholders. Swipe-only profiles search by ${CardID} and get a regex whose group
        // captures the digits between a ';', '%' or '+' and the next '?'; for example, ";12345?"
        // yields 12345. Other profile types get neither but still receive the field names below.
        if (navSelection.equalsIgnoreCase(CHOICE_LDAP) || ButtonTag.isPressed(getWebRequestData(), LDAP_ACTION_KEY)) {
            action = getDispatchable(LDAPEditAction.class);
            if (profileType.equals(AuthProfileType.StandardAuth)) {
                reqData.setParameter("searchDomainFilter", "(&(objectClass=domain)(dc=${Domain}))");
                reqData.setParameter("searchAuthFilter", "(CN=${User})");
            } else if (profileType.equals(AuthProfileType.SwipeOnlyAuth)) {
                reqData.setParameter("searchAuthFilter", "(CN=${CardID})");
                reqData.setParameter("cardSwipeRegEx", ".*[;%\\+](\\d+?)\\?.*");
            }            
            reqData.setParameter("accountIDField", "CN");
            reqData.setParameter("firstNameField", "name");
            reqData.setParameter("lastNameField", "sn");
            reqData.setParameter("emailField", "mail");
        } else if (navSelection.equalsIgnoreCase(CHOICE_MSAD) || ButtonTag.isPressed(getWebRequestData(), MSAD_ACTION_KEY)) {
            action = getDispatchable(LDAPEditAction.class);
            // Forces the SEARCH_AND_AUTH method and matches users on sAMAccountName, with account
            // fields taken from the corresponding directory attributes.
            reqData.setParameter("authMethod", Integer.toString(LDAPAuthMethodType.SEARCH_AND_AUTH.getKey()));
            
            if (profileType.equals(AuthProfileType.StandardAuth)) {
                reqData.setParameter("searchAuthFilter", "(&(objectCategory=person)(objectClass=user)(sAMAccountName=${User}))");
                reqData.setParameter("searchDomainFilter", "(&(objectClass=domain)(dc=${Domain}))");
            } else if (profileType.equals(AuthProfileType.SwipeOnlyAuth)) {
                reqData.setParameter("searchAuthFilter", "(&(objectCategory=person)(objectClass=user)(sAMAccountName=${CardID}))");
                reqData.setParameter("cardSwipeRegEx", ".*[;%\\+](\\d+?)\\?.*");
            }
                        
            reqData.setParameter("accountIDField", "sAMAccountName");
            reqData.setParameter("firstNameField", "givenName");
            reqData.setParameter("lastNameField", "sn");
            reqData.setParameter("emailField", "mail");
        } else if (navSelection.equalsIgnoreCase(CHOICE_Ned) || ButtonTag.isPressed(getWebRequestData(), NeD_ACTION_KEY)) {
            action = getDispatchable(LDAPEditAction.class);
            if (profileType.equals(AuthProfileType.StandardAuth)) {
                reqData.setParameter("searchAuthFilter", "(CN=${User})");
            } else if (profileType.equals(AuthProfileType.SwipeOnlyAuth)) {
                reqData.setParameter("searchAuthFilter", "(CN=${CardID})");
                reqData.setParameter("cardSwipeRegEx", ".*[;%\\+](\\d+?)\\?.*");
            }
            // Uses lowercase cn for the account ID where the LDAP branch uses CN. No domain filter
            // is set for either profile type.
            reqData.setParameter("accountIDField", "cn");
            reqData.setParameter("firstNameField", "name");
            reqData.setParameter("lastNameField", "sn");
            reqData.setParameter("emailField", "mail");
        } else if (navSelection.equalsIgnoreCase(CHOICE_EXT_COMMAND) || ButtonTag.isPressed(getWebRequestData(), EXT_COMMAND_ACTION_KEY)) {
            action = getDispatchable(ExternalAuthEditAction.class);
            // Each external branch sets a distinct authType for ExternalAuthEditAction: command 3,
            // DB connect 5, DB query 4, SSH 6.
            reqData.setParameter("authType", Integer.toString(3));
        } else if (navSelection.equalsIgnoreCase(CHOICE_EXT_DB_CONNECT) || ButtonTag.isPressed(getWebRequestData(), EXT_DB_CONNECT_ACTION_KEY)) {
            action = getDispatchable(ExternalAuthEditAction.class);
            reqData.setParameter("authType", Integer.toString(5));
        } else if (navSelection.equalsIgnoreCase(CHOICE_EXT_DB_QUERY) || ButtonTag.isPressed(getWebRequestData(), EXT_DB_QUERY_ACTION_KEY)) {
            action = getDispatchable(ExternalAuthEditAction.class);
            reqData.setParameter("authType", Integer.toString(4));
            // DB query is the only external connector that receives the swipe regex, which matches
            // its place in the swipe-only choice list.
            if (profileType.equals(AuthProfileType.SwipeOnlyAuth)) {
                reqData.setParameter("cardSwipeRegEx", ".*[;%\\+](\\d+?)\\?.*");
            }

        } else if (navSelection.equalsIgnoreCase(CHOICE_EXT_SSH) || ButtonTag.isPressed(getWebRequestData(), SSH_ACTION_KEY)) {
            action = getDispatchable(ExternalAuthEditAction.class);
            reqData.setParameter("authType", Integer.toString(6));
        } else if (navSelection.equalsIgnoreCase(CHOICE_NDS) || ButtonTag.isPressed(getWebRequestData(), NDS_ACTION_KEY)) {
            // NDS and NCA forward without preset parameters, so their editors start from their own
            // defaults.
            action = getDispatchable(NDSEditAction.class);
        } else if (navSelection.equalsIgnoreCase(CHOICE_NCA) || ButtonTag.isPressed(getWebRequestData(), NCA_ACTION_KEY)) {
            action = getDispatchable(NetZComAuthEditAction.class);
        } else if (navSelection.equalsIgnoreCase(CHOICE_BANNER) || ButtonTag.isPressed(getWebRequestData(), BANNER_ACTION_KEY)) {
            // Banner reuses authType 4, the same value as the DB query branch, but never receives
            // the swipe regex.
            action = getDispatchable(ExternalAuthEditAction.class);
            reqData.setParameter("authType", Integer.toString(4));
        } else if (ButtonTag.isPressed(getWebRequestData(), CANCLE_ACTION_KEY)) {
            action = getDispatchable(AuthProfileEditAction.class);
        } else {
            this.serveChoices(profileType);
            action = WebView.authSelectAuthTypeView;
        }

        // Every forward to an edit action carries the profile type as an attribute; the selection
        // view already received it in serveChoices. A reference comparison suffices because the
        // else branch assigns WebView.authSelectAuthTypeView itself.
        if(action != WebView.authSelectAuthTypeView) {
            getWebRequestData().setAttribute(NewAuthAction.PROFILE_TYPE_KEY, profileType);
        }
        
        return action;
    }

}
