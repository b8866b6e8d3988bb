/*
 * Creates an auth profile for each existing LDAP, NDS and external authentication entry, reading
 * the old system-wide AuthType column to decide which kind is active. Profiles are numbered by one
 * shared counter in the order LDAP, then NDS, then external, and each profile stores the key of
 * its entry. NDS and external entries are also renamed and persisted before their profiles are
 * created.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.NDSAuthDataBean;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.SystemPolicyTable;
import com.valvizo.types.AuthenticationType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.LDAP;
import com.valvizo.value.NDSAuth;
import com.valvizo.value.SystemPolicy;

import java.util.List;
import java.util.Map;

public class AuthProfileDataUpdate extends BaseDataUpdate {

	/**
	 * These are the old AuthType values. Value 0 matches none of the three checks below, so when
	 * it is read or defaulted no created profile is active, while 1, 2 and 3 activate the LDAP,
	 * external and NDS profiles respectively.
	 */
	private static final int OLD_VALVIZO_AUTH_ID = 0;
	private static final int OLD_LDAP_AUTH_ID = 1;
	private static final int OLD_EXT_AUTH_ID = 2;
	private static final int OLD_NDS_AUTH_ID = 3;

	@Override
	public void performUpdate() throws Exception {
		final SqlWorkUnit sqlWorkUnit = getWorkUnit();

		final SystemPolicyDataBean systemPolicyData = new SystemPolicyDataBean(
		        sqlWorkUnit);
		final AuthProfileDataBean authProfileData = new AuthProfileDataBean(
		        sqlWorkUnit);
		final LDAPDataBean ldapData = new LDAPDataBean(sqlWorkUnit);
		final ExternalAuthDataBean externalAuthData = new ExternalAuthDataBean(
		        sqlWorkUnit);
		final NDSAuthDataBean ndsAuthData = new NDSAuthDataBean(sqlWorkUnit);

		final SystemPolicy systemPolicy = systemPolicyData.getSystemPolicy();
		// Defaults to the old ValviZo auth value when the system policy or its AuthType column is
		// absent, which leaves every created profile inactive.
		int authType = OLD_VALVIZO_AUTH_ID;

		if (systemPolicy != null) {
			final Map<DeprecatedFieldDescriptor, Object> deprecatedFieldMap = loadDeprecatedFields(
			        systemPolicy, SystemPolicyTable.Table);
			final Object authTypeObject = deprecatedFieldMap
			        .get(SystemPolicyTable.AuthType);

			if (authTypeObject != null) {
				// The old column is cast directly to Integer, so when present it must hold an
				// integer value.
				authType = ((Integer) authTypeObject).intValue();
			}
		}

		// Order starts at 1 and is shared across all three loops. With two LDAP entries, one NDS
		// entry and one external entry, the orders are 1, 2, 3 and 4.
		int lowestOrder = 1;
		final List<LDAP> ldapEntries = ldapData.getAllLDAPs();

		for (final LDAP ldap : ldapEntries) {
			final AuthProfile profile = new AuthProfile();

			// Every entry of the active kind gets an active profile, not just the first, so two
			// LDAP entries with old type 1 both become active.
			if (authType == OLD_LDAP_AUTH_ID) {
				profile.setActive(true);
			} else {
				profile.setActive(false);
			}

			profile.setAuthType(AuthenticationType.LDAP);
			profile.setAuthKey(ldap.getKey());
			profile.setOrder(lowestOrder++);
			authProfileData.persist(profile);
		}

		final List<NDSAuth> ndsEntries = ndsAuthData.getAllNDSAuths();
		for (final NDSAuth ndsAuth : ndsEntries) {
			ndsAuth.setName("NDS Authentication");
			ndsAuthData.persist(ndsAuth);

			final AuthProfile profile = new AuthProfile();

			if (authType == OLD_NDS_AUTH_ID) {
				profile.setActive(true);
			} else {
				profile.setActive(false);
			}

			profile.setAuthType(AuthenticationType.NDS);
			profile.setAuthKey(ndsAuth.getKey());
			profile.setOrder(lowestOrder++);
			authProfileData.persist(profile);
		}

		final List<ExternalAuth> externalEntries = externalAuthData
		        .getAllExternalAuths();

		for (final ExternalAuth externalAuth : externalEntries) {
			externalAuth.setName("EXTERNAL AUTHENTICATION");
			externalAuthData.persist(externalAuth);

			final AuthProfile profile = new AuthProfile();

			if (authType == OLD_EXT_AUTH_ID) {
				profile.setActive(true);
			} else {
				profile.setActive(false);
			}

			// Unlike the LDAP and NDS loops, which fix the type, this loop copies the profile type
			// from the external entry.
			profile.setAuthType(externalAuth.getAuthType());
			profile.setAuthKey(externalAuth.getKey());
			profile.setOrder(lowestOrder++);
			authProfileData.persist(profile);
		}
	}

}
