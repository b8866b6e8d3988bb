/*
 * Reads the backup path from each system policy row and collapses each pair of backslashes into
 * one. For every path that had a pair, an UPDATE is collected and run after the result set is
 * closed.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.SystemPolicyTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DoubleSlashPathnameDataUpdate extends BaseDataUpdate {
	/**
	 * The Java literal is four backslashes, so the regex matches two literal backslashes in a row;
	 * a run of four becomes two.
	 */
	private static final Pattern PATTERN_DOUBLE_SLASH = Pattern.compile("\\\\\\\\");

	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		List<String> sqlUpdates = new ArrayList<String>();
		try (ResultSet rs = queryRunner.executeSqlQuery("SELECT " + SystemPolicyTable.BackupPath + " FROM " + SystemPolicyTable.Table)) {
			while (rs.next()) {
				String pathname = rs.getString(1);
				if (pathname != null && pathname.contains("\\\\")) {
					// In the replacement string a backslash escapes the next one, so each match is
					// replaced by a single backslash.
					pathname = PATTERN_DOUBLE_SLASH.matcher(pathname).replaceAll("\\\\");
					// This UPDATE has no WHERE clause, so it sets the backup path on every row of
					// the table.
					sqlUpdates.add("UPDATE " + SystemPolicyTable.Table + " SET " + SystemPolicyTable.BackupPath + " = " + queryRunner.getDbDriver().getSqlString(pathname));
				}
			}
		}
		for (String sql : sqlUpdates) {
			queryRunner.executeSql("Change double backslashes to single in pathname", sql);
		}
	}
}
