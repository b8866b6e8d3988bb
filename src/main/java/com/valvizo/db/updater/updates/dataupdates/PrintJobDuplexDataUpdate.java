package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.PrintJobTable;

public class PrintJobDuplexDataUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		QueryRunner runner = new QueryRunner(getWorkUnit());

		UpdateDef update = new UpdateDef(PrintJobTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		QueryParameter param = new QueryParameter(PrintJobTable.Duplex, "S");
		// Inverse turns the filter into "Duplex is not S", so every row not marked as simplex is
		// set to "Y".
		param.setInverse(true);
		update.addParameter(param);
		update.addField(PrintJobTable.Duplex, "Y");
		runner.executeSql("PrintJob Duplex Data Update", update.getUpdateSQL());

		update = new UpdateDef(PrintJobTable.Table,ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(PrintJobTable.Duplex,"S"); // rows currently marked as simplex
		// Order matters: simplex rows become "N" only after the "not S" update above, which would
		// otherwise also catch these rows and set them to "Y".
		update.addField(PrintJobTable.Duplex, "N");
		runner.executeSql("PrintJob Simplex Data Update", update.getUpdateSQL());

		// Same two-step order as for the print job table; swapping the steps would turn every row
		// into "Y".
		update = new UpdateDef(DequeuedJobTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		param = new QueryParameter(DequeuedJobTable.Duplex,"S");
		param.setInverse(true);
		update.addParameter(param);
		update.addField(DequeuedJobTable.Duplex, "Y");
		runner.executeSql("DequeuedJobTable Duplex Data Update", update.getUpdateSQL());

		update = new UpdateDef(DequeuedJobTable.Table, ValviZoDataSource.getInstance().getDatabaseDriver());
		update.addParameter(DequeuedJobTable.Duplex,"S"); // rows currently marked as simplex
		update.addField(DequeuedJobTable.Duplex, "N");
		runner.executeSql("DequeuedJobTable Simplex Data Update", update.getUpdateSQL());



	}
}
