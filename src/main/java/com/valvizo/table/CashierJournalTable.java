/*
 * Describes the CashierJournal table. Each row holds one cashier event for an account, with its
 * date, type, target account id, deposit or closeout amount, payment type and a transaction key
 * reference. The static block makes CashierJournalKey the primary key, indexes AccountKey and
 * TranKey, and ties AccountKey to AccountTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CashierJournalTable extends DatabaseTable {
    public static final TableDescriptor Table = new TableDescriptor("CashierJournal", "Cashier Journal transactions");

    public static final FieldDescriptor CashierJournalKey = new FieldDescriptor(
            Table,
            "CashierJournalKey",
            SqlDataType.getIntegerType(),
            true,
            "The unique key for the cashier journal entry.");

    public static final FieldDescriptor AccountKey = new FieldDescriptor(
            Table,
            "AccountKey",
            SqlDataType.getIntegerType(),
            true,
            "The Accountkey for the cashier journal entry.");

    public static final FieldDescriptor EventDate = new FieldDescriptor(
            Table,
            "EventDate",
            SqlDataType.getDateType(true),
            true,
            "The event date for this cashier journal entry.");

    /**
     * EventType and CashierPaymentType are fixed-width CHAR columns of 10 and 5 characters, so
     * longer codes do not fit.
     */
    public static final FieldDescriptor EventType = new FieldDescriptor(
            Table,
            "EventType",
            SqlDataType.getCharType(10),
            true,
            "The type of event");

    public static final FieldDescriptor TargetAccountId = new FieldDescriptor(
            Table,
            "TargetAccountId",
            SqlDataType.getVarcharType(200),
            true,
            "The TargetAccountId for the cashier journal entry.");

    /**
     * DepositAmount, CloseoutAmount and TranKeyRef are the only columns here that pass false as
     * the fourth argument; every other field passes true.
     */
    public static final FieldDescriptor DepositAmount = new FieldDescriptor(
            Table,
            "DepositAmount",
            SqlDataType.getNumericType(19,4),
            false,
            "The deposit amount of this entry.");

    public static final FieldDescriptor CloseoutAmount = new FieldDescriptor(
            Table,
            "CloseoutAmount",
            SqlDataType.getNumericType(19,4),
            false,
            "The closeout amount of this entry.");

    public static final FieldDescriptor CashierPaymentType = new FieldDescriptor(
            Table,
            "CashierPaymentType",
            SqlDataType.getCharType(5),
            true,
            "The CashierPaymentType of entry");

    /**
     * The constant is TranKeyRef but the column it names is TranKey, which is the column
     * IX_CASHIERJOURNAL_TRAN indexes.
     */
    public static final FieldDescriptor TranKeyRef = new FieldDescriptor(
            Table,
            "TranKey",
            SqlDataType.getIntegerType(),
            false,
            "The TranLedger/TranHistory TranKey that references ledger entries for this entry.");

    public static final IndexDescriptor PK_CASHIER_JOURNAL = new IndexDescriptor(Table, "PK_CASHIERJOURNAL");

    public static final IndexDescriptor IX_CASHIERJOURNAL_ACCOUNT = new IndexDescriptor(
            Table,
            "IX_CASHIERJOURNAL_ACCOUNT");

    public static final RelationDescriptor FK_CASHIERJOURNAL_ACCOUNT = new RelationDescriptor(
            Table,
            "FK_CASHIERJOURNAL_ACCOUNT",
            AccountTable.Table);

    /**
     * Declared after the relation, but every descriptor is built before the static block runs, so
     * the order of these declarations does not affect how the table is assembled.
     */
    public static final IndexDescriptor IX_CASHIERJOURNAL_TRAN = new IndexDescriptor(
            Table,
            "IX_CASHIERJOURNAL_TRAN");

    static {
        // Set up cashier journal table
        PK_CASHIER_JOURNAL.addField(CashierJournalKey);
        // Each index and relation gets its columns before it is registered on Table.
        Table.setPrimaryKey(PK_CASHIER_JOURNAL);

        IX_CASHIERJOURNAL_ACCOUNT.addField(AccountKey);
        Table.addIndex(IX_CASHIERJOURNAL_ACCOUNT);

        // The referenced AccountTable column comes first and the local AccountKey second; this
        // relation and the account index cover the same column.
        FK_CASHIERJOURNAL_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
        Table.addRelation(FK_CASHIERJOURNAL_ACCOUNT);

        // Added after the relation, so Table receives the account index first and this transaction
        // index second.
        IX_CASHIERJOURNAL_TRAN.addField(TranKeyRef);
        Table.addIndex(IX_CASHIERJOURNAL_TRAN);
    }
}
