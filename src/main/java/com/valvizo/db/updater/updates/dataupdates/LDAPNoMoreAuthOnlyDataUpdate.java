/*
 * Converts auth-only LDAP connectors to search-and-auth, building each search filter from the old
 * user mask inside SQL, but only when the user-mask column still exists in the table.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.LDAPTable;
import com.valvizo.types.LDAPAuthMethodType;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class LDAPNoMoreAuthOnlyDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		// The empty result set is used only for its metadata, to learn which columns the table
		// has.
		ResultSet rs = queryRunner.getEmptyResultSet(LDAPTable.Table.getTableName());
		ResultSetMetaData metadata = rs.getMetaData();

		boolean fieldExists = false;
		// metadata is 1-based index
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			// Compared ignoring case, since the database may report a column name in a different
			// case than the descriptor.
			if (metadata.getColumnName(i).equalsIgnoreCase(LDAPTable.UserMask.getFieldName())) {
				fieldExists = true;
				break;
			}
		}
		rs.close();

		if(fieldExists) {
			String concatOp = queryRunner.getDbDriver().getStringConcatOp();
			String sql = new StringBuilder()
			.append("UPDATE ").append(LDAPTable.Table)
			.append(" SET ").append(LDAPTable.SearchAuthFilter).append(" = '('").append(concatOp).append(LDAPTable.UserMask).append(concatOp).append("')'")
			.append(", ").append(LDAPTable.AuthMethod).append(" = ").append(LDAPAuthMethodType.SEARCH_AND_AUTH.getKey())
			.append(' ').append("WHERE ").append(LDAPTable.AuthMethod).append(" = ").append(LDAPAuthMethodType.AUTH_ONLY.getKey())
			.toString();

			queryRunner.executeSql("Convert auth-only LDAP connectors to search-and-auth", sql);
		}
	}
}
