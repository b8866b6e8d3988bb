/*
 * Gives pay point purses a default sort order with one UPDATE run through QueryRunner.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.PayPointPurseTable;

public class PayPointPurseSortOrderDataUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(this.getWorkUnit());
        // No WHERE clause, so every purse row gets 10, replacing any order already stored.
        final String sql = new StringBuilder().append("UPDATE ").append(PayPointPurseTable.Table).append(" SET ")
                .append(PayPointPurseTable.SortOrder).append(" = ").append(10).toString();
        queryRunner.executeSql("Set default sort order on existing purses", sql);
    }

}
