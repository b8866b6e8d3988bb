/*
 * Sets the default transaction type on every NuVision row to the code of
 * NuVisionPacketType.Account1, in a single UPDATE with no WHERE clause.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.NuVisionTable;
import com.valvizo.types.NuVisionPacketType;

public class NuvisionTranTypeDataUpdate extends BaseDataUpdate
{
    public void performUpdate() throws Exception
    {
        QueryRunner queryRunner = new QueryRunner( getWorkUnit() );

        // The code is wrapped in single quotes, so it is stored as a string literal.
        String sql = "UPDATE " + NuVisionTable.Table +
                       " SET " + NuVisionTable.DefaultTransactionType + " = '" + NuVisionPacketType.Account1.getCode() + '\'';

        queryRunner.executeSql( "Set NuVision default transaction type to Debit Account 1", sql );
    }
}
