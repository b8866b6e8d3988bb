/*
 * Runs one UPDATE statement that fills each user's last login date from a correlated subquery over
 * the login history table.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.LoginHistoryTable;

/**
 * Populate User.LastLoginDate with the most recent entry
 * in the LoginHistory table.
 */
public class UserLastLoginDataUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		QueryRunner queryRunner = new QueryRunner(getWorkUnit());
		
		// For each user row, the subquery takes MAX of the login dates whose account key matches
		// that row's account key. A user with no history rows gets NULL, because MAX over no rows
		// is NULL.
		String updateSql = "UPDATE " + ValviZoUserTable.Table +
			" SET " + ValviZoUserTable.LastLoginDate + " = (SELECT MAX(lh." + LoginHistoryTable.LoginDate + 
			") from " + LoginHistoryTable.Table.getSchemaAndTableName() + " lh WHERE lh." + LoginHistoryTable.AccountKey + 
			" = " + ValviZoUserTable.Table + '.' + ValviZoUserTable.AccountKey + ')';
		
		queryRunner.executeSql("Populate last login dates on user records", updateSql);
	}
}
