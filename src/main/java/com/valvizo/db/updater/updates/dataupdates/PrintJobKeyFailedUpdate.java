/*
 * Deletes every row whose key is -1, first from the print job table and then from the dequeued job
 * table, using two hand-built DELETE statements run in that order through one QueryRunner on the
 * update's work unit.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.PrintJobTable;

public class PrintJobKeyFailedUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());

		// delete any entries with -1 key
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ")
			.append(PrintJobTable.Table)
			.append(" WHERE ")
			.append(PrintJobTable.Key)
			.append(" = -1");

		queryRunner.executeSql("Delete print jobs with -1 print job id", sql.toString());

		// Emptying the builder lets it be reused; without this, the second DELETE would be
		// appended to the text of the first.
		sql.setLength(0);

		sql.append("DELETE FROM ")
			.append(DequeuedJobTable.Table)
			.append(" WHERE ")
			.append(DequeuedJobTable.Key)
			.append(" = -1");

		queryRunner.executeSql("Delete dequeued jobs with -1 print job id", sql.toString());

	}
}
