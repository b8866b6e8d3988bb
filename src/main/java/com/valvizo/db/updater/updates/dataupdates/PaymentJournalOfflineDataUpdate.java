/*
 * Marks payment journal entries as completed with one UPDATE run through QueryRunner.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.QueryRunner;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.table.PaymentJournalTable;
import com.valvizo.types.TransactionStatusType;

public class PaymentJournalOfflineDataUpdate extends BaseDataUpdate {

    @Override
    public void performUpdate() throws Exception {
        QueryRunner queryRunner = new QueryRunner(this.getWorkUnit());
        // With no WHERE clause every journal row gets the Completed code, written as a quoted
        // string literal, whatever its earlier status.
        String sql = "UPDATE " + PaymentJournalTable.Table//
                + " SET " + PaymentJournalTable.TransactionStatusType//
                + " = '" + TransactionStatusType.Completed.getCode() + '\'';
        queryRunner.executeSql("Set payment journal entries transaction status to Completed", sql);
    }

}
