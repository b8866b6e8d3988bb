/*
 * Sets the print job authority of client settings to the UserAndIP key with one UPDATE run through
 * QueryRunner.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.types.ClientPrintJobAuthorityType;

public class PrintJobAuthorityDataUpdate extends BaseDataUpdate {
    
    @Override
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(this.getWorkUnit());
        // No WHERE clause, so every client row is overwritten; the key is appended unquoted, as a
        // numeric literal.
        String sql = "UPDATE " + ClientSettingsTable.Table//
                + " SET " + ClientSettingsTable.PrintJobAuthority//
                + " = " + ClientPrintJobAuthorityType.UserAndIP.getKey();
        queryRunner.executeSql("Set Client print job authority setting to User AND IP", sql);
    }
    
}
