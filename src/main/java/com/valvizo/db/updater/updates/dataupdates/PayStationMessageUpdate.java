/*
 * Fills a default "no print jobs" label into pay stations that have none, using a single UPDATE
 * run through QueryRunner.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.PayStationTable;

public class PayStationMessageUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(this.getWorkUnit());
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(PayStationTable.Table);
        sql.append(" SET ").append(PayStationTable.NoJobsPendingLabel)
                .append(" = 'There are currently no print jobs available'");
        // The IS NULL filter keeps any label already set, and a second run changes nothing.
        sql.append(" WHERE ").append(PayStationTable.NoJobsPendingLabel).append(" IS NULL");
        queryRunner.executeSql("Update PayStation message to default System message", sql.toString());
    }

}
