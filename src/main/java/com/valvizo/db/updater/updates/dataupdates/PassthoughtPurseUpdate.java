/*
 * Replaces a purse key of zero with NULL in three tables: Obvaren, cPad touchscreen and NetLink.
 * Each table gets one UPDATE, run in turn through a shared QueryRunner, with a reused
 * StringBuilder cleared between statements. Only keys exactly equal to zero change; NULL and
 * non-zero keys stay as they are, so running it a second time changes nothing.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.CPadTouchscreenTable;
import com.valvizo.table.ObvarenTable;
import com.valvizo.table.NetLinkTable;

// Passthought purse record updates
public class PassthoughtPurseUpdate extends BaseDataUpdate {
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(getWorkUnit());

        StringBuilder sql = new StringBuilder();

        // Clear Obvaren passthought purse key when zero
        sql.append("UPDATE ").append( ObvarenTable.Table );
        sql.append(" SET ").append(ObvarenTable.ReaderPurseKey).append(" = NULL");
        // Rows with a NULL key do not match = 0, so they are left alone.
        sql.append(" WHERE ").append(ObvarenTable.ReaderPurseKey).append(" = 0");
        queryRunner.executeSql("Clear Obvaren passthought purse key when zero", sql.toString());

        // Clear cPad Touchscreen passthought purse key when zero
        sql.setLength(0);
        // The buffer was cleared just above; without that, this statement would be appended to the
        // previous one. This table uses PurseKey rather than ReaderPurseKey.
        sql.append("UPDATE ").append(CPadTouchscreenTable.Table);
        sql.append(" SET ").append(CPadTouchscreenTable.PurseKey).append(" = NULL");
        sql.append(" WHERE ").append(CPadTouchscreenTable.PurseKey).append(" = 0");
        queryRunner.executeSql("Clear cPad Touchscreen passthought purse key when zero", sql.toString());

        // Clear NetLink passthought purse key when zero
        sql.setLength(0);
        // The buffer is cleared again before this third statement, for the same reason.
        sql.append("UPDATE ").append( NetLinkTable.Table );
        sql.append(" SET ").append(NetLinkTable.ReaderPurseKey).append(" = NULL");
        sql.append(" WHERE ").append(NetLinkTable.ReaderPurseKey).append(" = 0");
        queryRunner.executeSql("Clear NetLink passthought purse key when zero", sql.toString());
    }
}
