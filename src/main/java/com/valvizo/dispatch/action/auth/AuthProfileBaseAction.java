/*
 * Shared base for authentication-profile actions. It resolves each profile to its stored connector
 * entry according to its authentication type, then maps profile keys to connector display names.
 * The two helpers are meant to be chained: the output of getAuthKeyToAuthEntryMap is the input to
 * getAuthKeyToAuthNameMap. When a lookup returns null, an error is added to the action message and
 * the key is left out, so both maps can hold fewer entries than the input list. The ACL code
 * reported to the base class is SYSTEM_POLICY.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.databean.NetZComAuthDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthenticationType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.LDAP;
import com.valvizo.value.NDSAuth;
import com.valvizo.value.NetZComAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Authentication profile base action.
 *
 */
public abstract class AuthProfileBaseAction extends BaseEditSaveAction {

    /**
     * Retrieve a Map of authentication key to authentication entry.
     * @param authList The list of authentication profiles to search.
     * @return The authentication Map.
     * @throws DataAccessException Thrown if an error occurs.
     */
    protected Map<Integer, ? extends DataTransferObject> getAuthKeyToAuthEntryMap(List<AuthProfile> authList)
      throws DataAccessException {
        // These locals are declared once and reassigned on each loop iteration.
        DataTransferObject authEntry;
        LDAP ldap;
        LDAPDataBean ldapDataBean;
        NDSAuth ndsAuth;
        NDSAuthDataBean ndsAuthDataBean;
        NetZComAuth ncaAuth;
        NetZComAuthDataBean netZComAuthDataBean;

        // Keyed by the profile's own key (getKey), not by the connector key (getAuthKey). Two
        // profiles that point at the same connector therefore get separate entries.
        Map<Integer, DataTransferObject> authKeyToAuthEntryMap = new HashMap<Integer, DataTransferObject>();

        // Look up the entry of each authentication connector and store
        // them in a map.
        for (AuthProfile orderAuth : authList) {
            // The type picks the data bean. ExternalCommand, DatabaseConnect, DatabaseQuery and
            // SSH all load through ExternalAuthDataBean, while LDAP, NDS and NCA use their own
            // beans. A type matching none of these branches is skipped without any message.
            AuthenticationType authType = orderAuth.getAuthType();
            if (authType.equals(AuthenticationType.ExternalCommand)) {
                // A new data bean is created for each lookup.
                authEntry = new ExternalAuthDataBean().getExternalAuth(orderAuth.getAuthKey());
                // A null lookup adds an error and skips the profile, and the loop continues. A
                // DataAccessException from any bean instead leaves the method and abandons the
                // whole map.
                if (authEntry == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve external authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), authEntry);
                }
            } else if (authType.equals(AuthenticationType.DatabaseConnect)) {
                authEntry = new ExternalAuthDataBean().getExternalAuth(orderAuth.getAuthKey());
                if (authEntry == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve external authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), authEntry);
                }
            } else if (authType.equals(AuthenticationType.DatabaseQuery)) {
                authEntry = new ExternalAuthDataBean().getExternalAuth(orderAuth.getAuthKey());
                if (authEntry == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve external authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), authEntry);
                }
            } else if (authType.equals(AuthenticationType.LDAP)) {
                ldapDataBean = new LDAPDataBean();
                // The lookup is by the profile's connector key, but the map entry below is stored
                // under the profile key.
                ldap = ldapDataBean.getLDAP(orderAuth.getAuthKey());
                if (ldap == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve LDAP authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), ldap);
                }
            } else if (authType.equals(AuthenticationType.NDS)) {
                ndsAuthDataBean = new NDSAuthDataBean();
                ndsAuth = ndsAuthDataBean.getNDSAuth(orderAuth.getAuthKey());
                if (ndsAuth == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve NDS authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), ndsAuth);
                }
            } else if (authType.equals(AuthenticationType.NCA)) {
                netZComAuthDataBean = new NetZComAuthDataBean();
                ncaAuth = netZComAuthDataBean.getNetZComAuth(orderAuth.getAuthKey());
                if (ncaAuth == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve NetZCom authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), ncaAuth);
                }
            } else if (authType.equals(AuthenticationType.SSH)) {
                authEntry = new ExternalAuthDataBean().getExternalAuth(orderAuth.getAuthKey());
                if (authEntry == null) {
                    super.getActionMessage().addToNegativeContent(
                      "Failed to retrieve external authentication: " + orderAuth.getAuthKey());
                } else {
                    authKeyToAuthEntryMap.put(orderAuth.getKey(), authEntry);
                }
            }
        }
        // The map returned is a mutable HashMap, exposed through a wildcard-typed Map.
        return authKeyToAuthEntryMap;
    }

    /**
     * Retrieve a Map of authentication key to authentication connector name.
     * @param authKeyToAuthEntryMap The map of authentication entries.
     * @return The authentication name Map.
     * @throws DataAccessException Thrown if an error occurs.
     */
    protected Map<Integer, String> getAuthKeyToAuthNameMap(
      Map<Integer, ? extends DataTransferObject> authKeyToAuthEntryMap) throws DataAccessException {
        Map<Integer, String> authKeyToAuthNameMap = new HashMap<Integer, String>();
        Object authEntry;

        // Get the name of each authentication connector and store
        // them in a map.
        for (Map.Entry<Integer, ? extends DataTransferObject> integerEntry : authKeyToAuthEntryMap.entrySet()) {
            // Names are chosen by the runtime class of the entry. ExternalAuth covers all four
            // external-command types loaded above. An entry of any other class gets no name.
            authEntry = integerEntry.getValue();
            if (authEntry instanceof ExternalAuth) {
                ExternalAuth externalAuth = (ExternalAuth) authEntry;
                authKeyToAuthNameMap.put(integerEntry.getKey(), externalAuth.getName());
            } else if (authEntry instanceof LDAP) {
                LDAP ldap = (LDAP) authEntry;
                // LDAP entries expose their name through getLdapName rather than getName.
                authKeyToAuthNameMap.put(integerEntry.getKey(), ldap.getLdapName());
            } else if (authEntry instanceof NDSAuth) {
                NDSAuth ndsAuth = (NDSAuth) authEntry;
                authKeyToAuthNameMap.put(integerEntry.getKey(), ndsAuth.getName());
            } else if (authEntry instanceof NetZComAuth) {
                NetZComAuth ncaAuth = (NetZComAuth) authEntry;
                authKeyToAuthNameMap.put(integerEntry.getKey(), ncaAuth.getName());
            }
        }

        return authKeyToAuthNameMap;
    }

    /**
     * @see com.valvizo.dispatch.action.BaseEditSaveAction#getACLCode()
     */
    @Override
    protected ACLCode getACLCode() {
        // Supplies SYSTEM_POLICY as the ACL code that BaseEditSaveAction asks for.
        return ACLCode.SYSTEM_POLICY;
    }
}
