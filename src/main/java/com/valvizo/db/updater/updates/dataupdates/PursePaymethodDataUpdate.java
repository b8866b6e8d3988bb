/*
 * Rewrites the pay method code in purse rows from old numeric codes to the IDs defined by
 * PayMethodType. Eight UPDATE statements are built with UpdateDef for the current database driver.
 * Each one matches a single old code by equality and sets the field to a single new ID. They run
 * in the order listed through one QueryRunner on the update's work unit. Rows holding any code
 * other than the eight matched are left as they are.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PurseTable;
import com.valvizo.types.PayMethodType;

public class PursePaymethodDataUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		SqlWorkUnit workUnit = getWorkUnit();
		QueryRunner runner = new QueryRunner(workUnit);

		// update QUOTA payments
		UpdateDef update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		// Each mapping gets its own UpdateDef with exactly one filter and one assigned field; here
		// rows holding old code 4 are given the QUOTA ID.
		update.addParameter(PurseTable.PayMethod, 4);
		update.addField(PurseTable.PayMethod, PayMethodType.QUOTA.getMethodID());
		runner.executeSql("Quota PayMethod Data Update", update.getUpdateSQL());

		// update EXTERNAL payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		// The statements run one after another, so each new ID must differ from the old codes
		// matched by later statements. Otherwise, rows converted earlier would be matched and
		// rewritten again.
		update.addParameter(PurseTable.PayMethod, 8);
		update.addField(PurseTable.PayMethod, PayMethodType.EXTERNAL.getMethodID());
		runner.executeSql("External PayMethod Data Update", update.getUpdateSQL());

		// update CS GOLD ETI payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(PurseTable.PayMethod, 16);
		update.addField(PurseTable.PayMethod, PayMethodType.CSGOLD.getMethodID());
		runner.executeSql("CS Gold ETI PayMethod Data Update", update.getUpdateSQL());

		// update BLACKBOARD payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(PurseTable.PayMethod, 32);
		update.addField(PurseTable.PayMethod, PayMethodType.BLACKBOARD.getMethodID());
		runner.executeSql("Blackboard PayMethod Data Update", update.getUpdateSQL());

		// update VALUECARD payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(PurseTable.PayMethod, 64);
		update.addField(PurseTable.PayMethod, PayMethodType.VALUECARD.getMethodID());
		runner.executeSql("ValueCard PayMethod Data Update", update.getUpdateSQL());

		// update NETLINK payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(PurseTable.PayMethod, 128);
		update.addField(PurseTable.PayMethod, PayMethodType.NETLINK.getMethodID());
		runner.executeSql("NetLink PayMethod Data Update", update.getUpdateSQL());

		// update ODYSSEY PCS payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(PurseTable.PayMethod, 256);
		update.addField(PurseTable.PayMethod, PayMethodType.ODYSSEYPCS.getMethodID());
		runner.executeSql("Odyssey PCS PayMethod Data Update", update.getUpdateSQL());

		// update CASH payments
		update = new UpdateDef(PurseTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		// Old code 512 is the last one matched; it becomes the CASH ID.
		update.addParameter(PurseTable.PayMethod, 512);
		update.addField(PurseTable.PayMethod, PayMethodType.CASH.getMethodID());
		runner.executeSql("Cash PayMethod Data Update", update.getUpdateSQL());

	}
}
