/*
 * Rewrites one stored print job authority value in client settings to another with a single UPDATE
 * run through QueryRunner.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ClientSettingsTable;

public class PrintJobAuthorityUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(this.getWorkUnit());
        // Only rows holding 0 become 2; rows with any other value, including those already at 2,
        // are left as they are.
        String sql = "UPDATE " + ClientSettingsTable.Table//
                + " SET " + ClientSettingsTable.PrintJobAuthority//
                + " = 2"//
                + " WHERE " + ClientSettingsTable.PrintJobAuthority//
                + " = 0";
        queryRunner.executeSql("Set Client print job authority setting to IP Only when User OR IP Address.", sql);
    }

}
