/*
 * Fills the current LDAP connector fields from deprecated columns and derives the auth method for
 * each connector before saving it. Each value is copied only when loadDeprecatedFields returned a
 * key for that column, so a connector without an old column keeps its current value.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.LDAPDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.ldap.LDAPConnector;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.LDAPTable;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.value.LDAP;

import java.util.List;
import java.util.Map;

public class LDAPAuthMethodDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		SqlWorkUnit sqlWorkUnit = getWorkUnit();
		LDAPDataBean ldapData = new LDAPDataBean(sqlWorkUnit);

		List<LDAP> allLDAPs = ldapData.getAllLDAPs();
		for (LDAP ldap : allLDAPs) {

			Map<DeprecatedFieldDescriptor, Object> oldData = loadDeprecatedFields(ldap, LDAPTable.Table);

			if (oldData.containsKey(LDAPTable.Base)) {
				ldap.setBaseDN((String) oldData.get(LDAPTable.Base));
			}

			if (oldData.containsKey(LDAPTable.QuotaAuthFilter)) {
				ldap.setSearchAuthFilter((String) oldData.get(LDAPTable.QuotaAuthFilter));
			}

			LDAPAuthMethodType authMethodType;
			// The method is decided from the filter after the deprecated filter is copied in, so
			// a filter present only in the old column yields SEARCH_AND_AUTH.
			if (ldap.getSearchAuthFilter() != null && ldap.getSearchAuthFilter().length() != 0) {
				authMethodType = LDAPAuthMethodType.SEARCH_AND_AUTH;
			} else {
				authMethodType = LDAPAuthMethodType.AUTH_ONLY;
			}
			ldap.setAuthMethodType(authMethodType);

			if (oldData.containsKey(LDAPTable.AttrQuotaID)) {
				ldap.setAttrAccountID((String) oldData.get(LDAPTable.AttrQuotaID));
			}

			if (oldData.containsKey(LDAPTable.Password)) {
				ldap.setSearchUserPassword((String) oldData.get(LDAPTable.Password));
			}
			
			// The search user DN is rebuilt when either old column is present; the admin mask
			// takes precedence and is resolved with the username through
			// LDAPConnector.resolveUserMask, while a username alone is used as the DN unchanged.
			if (oldData.containsKey(LDAPTable.AdminMask) || oldData.containsKey(LDAPTable.Username)) {

				// When both entries that are present hold null, this empty starting value is what
				// gets stored.
				String userDN = "";
				String adminMask = (String) oldData.get(LDAPTable.AdminMask);
				String username = (String) oldData.get(LDAPTable.Username);

				if (adminMask != null) {
					userDN = LDAPConnector.resolveUserMask(adminMask, username, false);
				} else if (username != null) {
					userDN = username;
				}

				ldap.setSearchUserDN(userDN);
			}

			ldapData.persist(ldap);

		}
	}
}
