/*
 * In a single UPDATE, sets the discard/done button text of every pay station row to 'Discard'.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.PayStationTable;

/**
 * Sets the discard button label of all existing paystations to "Discard".
 */
public class DiscardLabelSettingDataUpdate extends BaseDataUpdate {
	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		// With no WHERE clause, every row is overwritten, including any label already set to
		// another value.
		String sql = "UPDATE " + PayStationTable.Table + " SET " + PayStationTable.DiscardDoneButtonText + " = 'Discard'";
		queryRunner.executeSql("Set paystaion discard button label to 'Discard' for existing paystations", sql);
	}
}
