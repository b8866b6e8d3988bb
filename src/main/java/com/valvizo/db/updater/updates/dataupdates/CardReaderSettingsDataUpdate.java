/*
 * Reads every pay station's card reader settings and, for any value containing a semicolon,
 * replaces PATTERN_SEMI matches with newlines. One UPDATE per changed row is collected while the
 * result set is open and run only after try-with-resources has closed it.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.PayStationTable;
import com.valvizo.types.RegExPattern;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CardReaderSettingsDataUpdate extends BaseDataUpdate {
	@Override
	public void performUpdate() throws Exception {
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		List<String> sqlUpdates = new ArrayList<String>();
		try (ResultSet rs = queryRunner.executeSqlQuery("SELECT " + PayStationTable.AccountKey + ", " + PayStationTable.CardReaderSettings + " FROM " + PayStationTable.Table)) {
			while (rs.next()) {
				int paystationKey = rs.getInt(1);
				String settings = rs.getString(2);
				// Null settings and settings without a semicolon are skipped, so rows already
				// converted are not rewritten on a later run.
				if (settings != null && settings.contains(";")) {
					settings = RegExPattern.PATTERN_SEMI.matcher(settings).replaceAll("\n");
					// The new text goes through the driver's getSqlString to become a SQL literal,
					// and the row is picked by its AccountKey.
					sqlUpdates.add("UPDATE " + PayStationTable.Table + " SET " + PayStationTable.CardReaderSettings + " = " + queryRunner.getDbDriver().getSqlString(settings) + " WHERE " + PayStationTable.AccountKey + " = " + paystationKey);
				}
			}
		}
		// Running the updates here, after the scan, keeps the table from changing under the open
		// result set.
		for (String sql : sqlUpdates) {
			queryRunner.executeSql("Change card reader settings delimiter to newline to support new mag-swipe masking feature", sql);
		}
	}
}
