package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.MobileServiceAccountTable;
import com.valvizo.table.PayStationTable;

// mobile section should be hidden when there are no records relating to this service in any table that supports it.
public class MobileSectionHidden extends BaseDataUpdate {
    /**
     * Hides the mobile section everywhere only when the mobile service account table has no rows
     * at all; if any account exists, nothing changes.
     */
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(getWorkUnit());

        StringBuilder sql = new StringBuilder();

        // Reset client settings table Breezy section hidden
        sql.append("UPDATE ").append( ClientSettingsTable.Table );
        sql.append(" SET ").append(ClientSettingsTable.LinkMobileHidden).append(" = 'Y'");
        // The subquery is not tied to the outer row, so it is true or false for all rows at once.
        sql.append(" WHERE NOT EXISTS (SELECT * FROM ").append(MobileServiceAccountTable.Table).append( ")" );
        queryRunner.executeSql("Reset client settings table Breezy section hidden", sql.toString());

        // Reset PayStation table claim mobile hidden
        sql.setLength(0);
        sql.append("UPDATE ").append(PayStationTable.Table);
        sql.append(" SET ").append(PayStationTable.LinkMobileHidden).append(" = 'Y'");
        sql.append(" WHERE NOT EXISTS (SELECT * FROM ").append( MobileServiceAccountTable.Table ).append(')');
        queryRunner.executeSql("Reset PayStation table claim mobile hidden", sql.toString());
    }
}
