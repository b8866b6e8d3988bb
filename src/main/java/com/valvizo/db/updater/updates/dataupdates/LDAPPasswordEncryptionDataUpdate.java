/*
 * Copies each LDAP connector's search password from the deprecated SearchPassword column into the
 * current search-user password field, then saves the connector.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.LDAPDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.LDAPTable;
import com.valvizo.value.LDAP;

import java.util.List;
import java.util.Map;

public class LDAPPasswordEncryptionDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		SqlWorkUnit sqlWorkUnit = getWorkUnit();
		LDAPDataBean ldapData = new LDAPDataBean(sqlWorkUnit);

		List<LDAP> allLDAPs = ldapData.getAllLDAPs();
		for (LDAP ldap : allLDAPs) {

			Map<DeprecatedFieldDescriptor, Object> oldData = loadDeprecatedFields(ldap, LDAPTable.Table);

			// Without an old entry the current password is kept, and the connector is persisted
			// either way.
			if (oldData.containsKey(LDAPTable.SearchPassword)) {
				ldap.setSearchUserPassword((String) oldData.get(LDAPTable.SearchPassword));
			}

			ldapData.persist(ldap);


		}
	}
}
