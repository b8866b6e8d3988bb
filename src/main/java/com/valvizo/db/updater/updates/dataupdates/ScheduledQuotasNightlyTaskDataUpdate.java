/*
 * Builds an UPDATE on the system policy table that sets the nightly scheduled quota field to true,
 * then runs it through a query runner bound to the updater's work unit.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.SystemPolicyTable;

/**
 * Sets the nightly scheduled quota option on the system policy.
 */
public class ScheduledQuotasNightlyTaskDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		// The table definition and the runner's database driver are both handed to UpdateDef,
		// which turns the added fields into the SQL string read back with getUpdateSQL.
		UpdateDef updateDef = new UpdateDef(SystemPolicyTable.Table, queryRunner.getDbDriver());
		updateDef.addField(SystemPolicyTable.NightlyScheduledQuota, true);
		
		queryRunner.executeSql("Update new option to disable ScheduledQuota Nightly Task", 
				updateDef.getUpdateSQL());
	}
}
