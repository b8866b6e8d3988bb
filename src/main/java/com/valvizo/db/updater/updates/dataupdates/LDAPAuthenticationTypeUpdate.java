/*
 * Switches LDAP connectors whose auth type is the text 'ssl' to 'tls' in one UPDATE; rows holding
 * any other value are not changed.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.LDAPTable;

public class LDAPAuthenticationTypeUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		StringBuilder builder = new StringBuilder();

		// The descriptors are appended by their string form to build the statement.
		builder.append("UPDATE ").append(LDAPTable.Table);
		builder.append(" SET ").append( LDAPTable.AuthType ).append(" = 'tls'");
		builder.append(" WHERE ").append( LDAPTable.AuthType ).append(" = 'ssl'");
		queryRunner.executeSql("Update LDAP Authentication Type to Transport Layer Security ", builder.toString());
	}
}
