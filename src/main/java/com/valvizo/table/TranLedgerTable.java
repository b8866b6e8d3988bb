/*
 * Declares the TranLedger table of not-yet-archived transactions as static descriptors with the
 * same columns, types and relations as TranHistoryTable. It keeps a composite key of TranKey plus
 * TranSeq and foreign keys to PurseTable and AccountTable. It also has one index, IX_TRANLEDGER,
 * that the history table does not declare. All index columns and registrations are set in the
 * static block when the class first initializes.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The <code>TranLedgerTable</code> keeps track of all transactions that occur in the system and that have
 * not yet been archived.
 */
public class TranLedgerTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("TranLedger", "Transactions in the system pending nightly archive to the TranHistory table");

	public static final FieldDescriptor TranKey = new FieldDescriptor(Table, "TranKey", SqlDataType.getIntegerType(), true, "The key for the transaction");
	/**
	 * Together with TranKey this forms the primary key, so the rows of a multi-row transaction
	 * share a TranKey and are told apart by their TranSeq.
	 */
	public static final FieldDescriptor TranSeq = new FieldDescriptor(Table, "TranSeq", SqlDataType.getSmallIntType(), true, "The sequence number of the transaction, used when it is part of several");

	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the account affected by the transaction");
	/**
	 * This one-character AccountType column sits in both IX_TRANLEDGER and
	 * IX_TRANLEDGER_ACCOUNTPURSEDT, whereas the deprecated smallint AcctType is in no index.
	 */
	public static final FieldDescriptor AccountType = new FieldDescriptor(Table, "AccountType", SqlDataType.getCharType(1), true, "The type of the account affected by the transaction");

	public static final FieldDescriptor PurseKey = new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), true, "The purse affected by the transaction");
	public static final FieldDescriptor TranDate = new FieldDescriptor(Table, "TranDate", SqlDataType.getDateType(true), true, "The timestamp of the transaction");

	public static final FieldDescriptor TranType = new FieldDescriptor(Table, "TranType", SqlDataType.getCharType(5), true, "The type of transaction");
	/**
	 * Debit and Credit share the NUMERIC(19,4) type of the history table's amounts, so an amount
	 * keeps its four decimal places in either table.
	 */
	public static final FieldDescriptor Debit = new FieldDescriptor(Table, "Debit", SqlDataType.getNumericType(19, 4), true, "The debit that resulted for the transaction");
	public static final FieldDescriptor Credit = new FieldDescriptor(Table, "Credit", SqlDataType.getNumericType(19, 4), true, "The credit that resulted for the transaction");

	public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), true, "The timestamp for when the transaction was inserted");
	public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(Table, "UpdateByUserID", SqlDataType.getVarcharType(65), true, "The id of the account responsible for the update");
	
	/**
	 * The column name "NoteTypeId" differs in case from the field name NoteTypeID, and the widths
	 * of this column and Note are identical to those in TranHistoryTable.
	 */
	public static final FieldDescriptor NoteTypeID = new FieldDescriptor(Table, "NoteTypeId", SqlDataType.getVarcharType(10), false, "The id of the typed reason or explanation for the transaction");
	public static final FieldDescriptor Note = new FieldDescriptor(Table, "Note", SqlDataType.getVarcharType(255), false, "The reason / explanation for the transaction");
	public static final FieldDescriptor PayReasonType = new FieldDescriptor(Table,"PayReasonType",SqlDataType.getCharType(20), false,"Payment Reason of transaction");
	
	public static final FieldDescriptor PayStationType = new FieldDescriptor(Table,"PayStationType",SqlDataType.getCharType(20), false,"ReleaseStation Type of transaction");
	/**
	 * Like PayReasonType and PayStationType, this is a fixed CHAR(20) column, not a VARCHAR.
	 */
	public static final FieldDescriptor PaymentSource = new FieldDescriptor(Table,"PaymentSource",SqlDataType.getCharType(20), false,"PaymentSource of transaction mostly useful for Devices");

	// Deprecated Fields
	public static final DeprecatedFieldDescriptor AcctType = new DeprecatedFieldDescriptor(Table, "AcctType", SqlDataType.getSmallIntType(), true, "The type of the account affected by the transaction");

	// Indices
	public static final IndexDescriptor PK_TRANLEDGER = new IndexDescriptor(Table, "PK_TRANLEDGER");
	/**
	 * IX_TRANLEDGER has no counterpart in TranHistoryTable; it covers AccountKey, AccountType and
	 * PurseKey.
	 */
	public static final IndexDescriptor IX_TRANLEDGER = new IndexDescriptor(Table, "IX_TRANLEDGER");
	/**
	 * These two single-column indexes each back one of the foreign keys declared below.
	 */
	public static final IndexDescriptor IX_TRANLEDGER_PURSEKEY = new IndexDescriptor(Table, "IX_TRANLEDGER_PURSEKEY");
	public static final IndexDescriptor IX_TRANLEDGER_ACCOUNT = new IndexDescriptor(Table, "IX_TRANLEDGER_ACCOUNT");

	// Relations
	public static final RelationDescriptor FK_TRANLEDGER_PURSEKEY = new RelationDescriptor(Table, "FK_TRANLEDGER_PURSEKEY", PurseTable.Table);
	/**
	 * Referring to AccountTable.Table here, as with PurseTable.Table just above, makes that class
	 * initialize first, so its key field is ready when the static block uses it.
	 */
	public static final RelationDescriptor FK_TRANLEDGER_ACCOUNT = new RelationDescriptor(Table, "FK_TRANLEDGER_ACCOUNT", AccountTable.Table);

	public static final IndexDescriptor IX_TRANLEDGER_ACCOUNTPURSEDT = new IndexDescriptor(Table, "IX_TRANLEDGER_ACCOUNTPURSEDT");

	static {
		PK_TRANLEDGER.addField(TranKey);
		PK_TRANLEDGER.addField(TranSeq);
		Table.setPrimaryKey(PK_TRANLEDGER);

		// Column order follows these calls: AccountKey, then AccountType, then PurseKey.
		IX_TRANLEDGER.addField(AccountKey);
		IX_TRANLEDGER.addField(AccountType);
		IX_TRANLEDGER.addField(PurseKey);
		Table.addIndex(IX_TRANLEDGER);

		IX_TRANLEDGER_PURSEKEY.addField(PurseKey);
		Table.addIndex(IX_TRANLEDGER_PURSEKEY);

		IX_TRANLEDGER_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_TRANLEDGER_ACCOUNT);

		// As in the history table, the referenced parent column comes first and this table's
		// column second.
		FK_TRANLEDGER_PURSEKEY.addRelation(PurseTable.PurseKey, PurseKey);
		Table.addRelation(FK_TRANLEDGER_PURSEKEY);

		FK_TRANLEDGER_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_TRANLEDGER_ACCOUNT);

		// This index differs from IX_TRANLEDGER in two ways: PurseKey comes before AccountType,
		// and TranDate is added as a fourth column for date-ranged lookups per account and purse.
		IX_TRANLEDGER_ACCOUNTPURSEDT.addField(AccountKey);
		IX_TRANLEDGER_ACCOUNTPURSEDT.addField(PurseKey);
		IX_TRANLEDGER_ACCOUNTPURSEDT.addField(AccountType);
		IX_TRANLEDGER_ACCOUNTPURSEDT.addField(TranDate);
		Table.addIndex(IX_TRANLEDGER_ACCOUNTPURSEDT);
	}
}
