/*
 * Rewrites the external-auth type in one SQL statement, changing every row whose AuthType is 2 to
 * 3 and leaving rows with any other value alone.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ExternalAuthTable;

public class ExternalAuthTypeDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		StringBuilder builder = new StringBuilder();

		// The table and column descriptors are appended by their string form to build the SQL
		// text.
		builder.append("UPDATE ").append(ExternalAuthTable.Table);
		builder.append(" SET ").append( ExternalAuthTable.AuthType ).append(" = 3");
		builder.append(" WHERE ").append( ExternalAuthTable.AuthType ).append(" = 2");
		queryRunner.executeSql("Update the external authentication type values", builder.toString());
	}
}
