/*
 * Builds a single UPDATE statement with no WHERE clause, so every row of the cPad touchscreen
 * table changes at once. It runs the statement through a QueryRunner on the update's work unit,
 * under a descriptive label.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.CPadTouchscreenTable;

/**
 * Increments the configuration version number of every cPad touchscreen
 * configuration by one.
 */
public class CPadConfigurationVersionUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		final QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		final StringBuilder builder = new StringBuilder();

		// Table and column are appended by their string form, giving "UPDATE <table> SET <version>
		// = <version> + 1".
		builder.append("UPDATE ").append(CPadTouchscreenTable.Table);
		builder.append(" SET ").append(CPadTouchscreenTable.Version)
		        .append(" = ").append(CPadTouchscreenTable.Version)
		        .append(" + 1");

		queryRunner.executeSql(
		        "Update cPad Touchscreen configuration version number for "
		                + "existing devices", builder.toString());
	}
}
