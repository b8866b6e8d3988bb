/*
 * Runs three UPDATEs through one QueryRunner, none with a WHERE clause, so each one touches every
 * row of the client-settings or system-policy table.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.SystemPolicyTable;

public class KeepSignedInLifetimeUnitsDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());

		// Multiplies the lifetime by 60 on every row, so 3 becomes 180; a second run would
		// multiply again and give 10800, and NULL stays NULL.
		String sql = "update " + ClientSettingsTable.Table 
		+ " set " + ClientSettingsTable.KeepSignedInLifetime + " = " 
		+ ClientSettingsTable.KeepSignedInLifetime + " * 60" ;

		queryRunner.executeSql("Keep Signed In Lifetime Hours to Minutes Conversion", sql );


		// Every system-policy row gets 14 export retention days, overwriting any value already
		// there.
		sql = "update " + SystemPolicyTable.Table 
		+ " set " + SystemPolicyTable.ExportRetainDays + " = 14";

		queryRunner.executeSql("New Field for Export Data Retention Days", sql );


		// set pay/print label
		sql = "update " + ClientSettingsTable.Table 
		+ " set " + ClientSettingsTable.PayPrintLabel + " = 'Pay and print'";

		queryRunner.executeSql("New Field for Pay/Print Label on Web Client", sql );


	}

}
