/*
 * Fills in a default of 'Y' for the letter, legal, scan and fax allowance columns of the cPad
 * touchscreen table, changing only rows where that column is still null. Each column gets its own
 * UPDATE, built with a fresh StringBuilder and run through a new QueryRunner on the same work
 * unit, in the order letter, legal, scan, fax. Rows that already hold any value, including 'N',
 * keep it, so a second run finds nothing to change.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.CPadTouchscreenTable;

/**
 * Creates default options for Letter, Legal, Scan, and Fax for existing cPad Touchscreens
 */
public class CPadOptionsUpdate extends BaseDataUpdate {
	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(CPadTouchscreenTable.Table);
		sb.append(" SET ").append(CPadTouchscreenTable.LetterAllowed).append(" = '").append("Y").append('\'');
		// The IS NULL filter is what keeps explicit per-device choices; 'Y' is written as a quoted
		// string literal.
		sb.append(" WHERE ").append(CPadTouchscreenTable.LetterAllowed).append(" IS NULL");
		queryRunner.executeSql("Update new cPad Touchscreen letter allowed option to default value for existing devices", sb.toString());

		// Each later block repeats the same pattern for one column, and the statements do not
		// depend on each other's results.
		queryRunner = new QueryRunner(getWorkUnit());
		sb = new StringBuilder();
		sb.append("UPDATE ").append(CPadTouchscreenTable.Table);
		sb.append(" SET ").append(CPadTouchscreenTable.LegalAllowed).append(" = '").append("Y").append('\'');
		sb.append(" WHERE ").append(CPadTouchscreenTable.LegalAllowed).append(" IS NULL");
		queryRunner.executeSql("Update new cPad Touchscreen legal allowed option to default value for existing devices", sb.toString());

		queryRunner = new QueryRunner(getWorkUnit());
		sb = new StringBuilder();
		sb.append("UPDATE ").append(CPadTouchscreenTable.Table);
		sb.append(" SET ").append(CPadTouchscreenTable.ScanAllowed).append(" = '").append("Y").append('\'');
		sb.append(" WHERE ").append(CPadTouchscreenTable.ScanAllowed).append(" IS NULL");
		queryRunner.executeSql("Update new cPad Touchscreen scan allowed option to default value for existing devices", sb.toString());

		queryRunner = new QueryRunner(getWorkUnit());
		sb = new StringBuilder();
		sb.append("UPDATE ").append(CPadTouchscreenTable.Table);
		sb.append(" SET ").append(CPadTouchscreenTable.FaxAllowed).append(" = '").append("Y").append('\'');
		sb.append(" WHERE ").append(CPadTouchscreenTable.FaxAllowed).append(" IS NULL");
		queryRunner.executeSql("Update new cPad Touchscreen fax allowed option to default value for existing devices", sb.toString());
	}
}
