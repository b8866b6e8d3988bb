/*
 * Sets new pay station screen defaults with three UPDATE statements built by UpdateDef and run
 * through QueryRunner. The first sets ShowConfirmationScreen to true and the job-select button
 * text to "Continue", with no parameter. The second and third set the pay-summary button text to
 * "Print" or "Pay and Print". Each is paired with a PayStationMode parameter holding the
 * release-mode key or the pay-mode key.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PayStationTable;
import com.valvizo.types.StationModeType;

public class PayStationEnableDisplaysDataUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(this.getWorkUnit());
        UpdateDef updateDef = new UpdateDef(PayStationTable.Table, queryRunner.getDbDriver());
        updateDef.addField(PayStationTable.ShowConfirmationScreen, true);
        updateDef.addField(PayStationTable.JobSelectDoneButtonText, "Continue");
        queryRunner.executeSql("Update three new ReleaseStation screen settings", updateDef.getUpdateSQL());
        // A fresh UpdateDef per statement keeps the earlier fields out of the next UPDATE.
        updateDef = new UpdateDef(PayStationTable.Table, queryRunner.getDbDriver());
        updateDef.addField(PayStationTable.PaySummaryDoneButtonText, "Print");
        updateDef.addParameter(PayStationTable.PayStationMode, StationModeType.ReleaseMode.getKey());
        queryRunner.executeSql("Update three new ReleaseStation screen settings", updateDef.getUpdateSQL());
        updateDef = new UpdateDef(PayStationTable.Table, queryRunner.getDbDriver());
        updateDef.addField(PayStationTable.PaySummaryDoneButtonText, "Pay and Print");
        updateDef.addParameter(PayStationTable.PayStationMode, StationModeType.PayMode.getKey());
        queryRunner.executeSql("Update three new ReleaseStation screen settings", updateDef.getUpdateSQL());

    }

}
