/*
 * Marks every print job and every dequeued job that has a mobile user link key above zero as
 * claimed by the ClaimedByBreezy type. It does this with two UPDATE statements, run one after the
 * other through a single QueryRunner on this update's work unit, built in one reused
 * StringBuilder.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.PrintJobTable;
import com.valvizo.types.ClaimedByUserType;

// update mobile jobs claimed by
public class MobileClaimedByUpdate extends BaseDataUpdate {
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(getWorkUnit());

        StringBuilder sql = new StringBuilder();

        // Update mobile print job claimed by type to match source
        sql.append("UPDATE ").append( PrintJobTable.Table );
        // The key is wrapped in single quotes, so it is written as a string literal.
        sql.append(" SET ").append(PrintJobTable.ClaimedByUser).append(" = '").append(ClaimedByUserType.ClaimedByBreezy.getKey()).append("'");
        // Rows with a link key of zero, a negative key or a NULL key keep their value, since NULL
        // > 0 is not true in SQL.
        sql.append(" WHERE ").append(PrintJobTable.MobileUserLinkKey).append( " > 0" );
        queryRunner.executeSql("Update mobile print job claimed by type to match source", sql.toString());

        // Update mobile dequeued job claimed by type to match source
        sql.setLength(0);
        // The buffer was cleared just above; without that, this UPDATE would be appended to the
        // first statement's text.
        sql.append("UPDATE ").append( DequeuedJobTable.Table );
        sql.append(" SET ").append(DequeuedJobTable.ClaimedByUser).append(" = '").append(ClaimedByUserType.ClaimedByBreezy.getKey()).append("'");
        sql.append(" WHERE ").append(DequeuedJobTable.MobileUserLinkKey).append( " > 0" );
        queryRunner.executeSql("Update mobile dequeued job claimed by type to match source", sql.toString());
    }
}
