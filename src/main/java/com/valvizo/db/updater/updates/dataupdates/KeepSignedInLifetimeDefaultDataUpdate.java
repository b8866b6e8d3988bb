/*
 * Caps the keep-signed-in lifetime in client settings at 180 with a single UPDATE.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ClientSettingsTable;

public class KeepSignedInLifetimeDefaultDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());

		// Only larger values change: 240 becomes 180, while rows holding 120, 180 or NULL are left
		// as they are, because NULL > 180 is not true in SQL.
		String sql = "UPDATE " + ClientSettingsTable.Table + " SET " + ClientSettingsTable.KeepSignedInLifetime
		+ " = 180" 
		+ " WHERE " + ClientSettingsTable.KeepSignedInLifetime + " > 180";
		
		queryRunner.executeSql("Keep Signed In Lifetime set to three hours when greater", sql );
	}
}
