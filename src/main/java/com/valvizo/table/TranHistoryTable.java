/*
 * Declares the TranHistory table of archived transactions as static descriptors whose columns
 * match TranLedgerTable field for field, the deprecated AcctType included. Each row is identified
 * by TranKey plus TranSeq. Rows link to PurseTable and AccountTable through two foreign keys, and
 * each foreign key column has its own index. The static block runs once when the class
 * initializes: it fills in the index columns and registers the key, indexes and relations on
 * Table.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The <code>TranHistoryTable</code> keeps track of the transactions in the system that have been archived.
 */
public class TranHistoryTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("TranHistory", "Transactions in the system that have been archived");

	public static final FieldDescriptor TranKey = new FieldDescriptor(Table, "TranKey", SqlDataType.getIntegerType(), true, "The key for the transaction");
	/**
	 * TranSeq completes the composite key, so one transaction can span several rows, for example
	 * TranKey 500 with TranSeq 1 and TranSeq 2, while the same pair cannot occur twice.
	 */
	public static final FieldDescriptor TranSeq = new FieldDescriptor(Table, "TranSeq", SqlDataType.getSmallIntType(), true, "The sequence number of the transaction, used when it is part of several");

	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the account affected by the transaction");
	/**
	 * AccountType stores the account type as a one-character code, whereas the deprecated AcctType
	 * below stores the same information as a smallint.
	 */
	public static final FieldDescriptor AccountType = new FieldDescriptor(Table, "AccountType", SqlDataType.getCharType(1), true, "The type of the account affected by the transaction");

	public static final FieldDescriptor PurseKey = new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), true, "The purse affected by the transaction");
	public static final FieldDescriptor TranDate = new FieldDescriptor(Table, "TranDate", SqlDataType.getDateType(true), true, "The timestamp of the transaction");

	public static final FieldDescriptor TranType = new FieldDescriptor(Table, "TranType", SqlDataType.getCharType(5), true, "The type of transaction");
	/**
	 * Debit and Credit are kept as two separate NUMERIC(19,4) columns rather than one signed
	 * amount, and each keeps four decimal places.
	 */
	public static final FieldDescriptor Debit = new FieldDescriptor(Table, "Debit", SqlDataType.getNumericType(19, 4), true, "The debit that resulted for the transaction");
	public static final FieldDescriptor Credit = new FieldDescriptor(Table, "Credit", SqlDataType.getNumericType(19, 4), true, "The credit that resulted for the transaction");

	public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), true, "The timestamp for when the transaction was inserted");
	public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(Table, "UpdateByUserID", SqlDataType.getVarcharType(65), true, "The id of the account responsible for the update");
	/**
	 * The column name string is "NoteTypeId", which differs in case from the field name, and its
	 * ten-character width matches TranNoteTypeTable.ID.
	 */
	public static final FieldDescriptor NoteTypeID = new FieldDescriptor(Table, "NoteTypeId", SqlDataType.getVarcharType(10), false, "The id of the typed reason or explanation for the transaction");
	public static final FieldDescriptor Note = new FieldDescriptor(Table, "Note", SqlDataType.getVarcharType(255), false, "The reason / explanation for the transaction");
	/**
	 * PayReasonType, PayStationType and PaymentSource are fixed-width CHAR(20) columns, so under
	 * standard SQL shorter values are padded with spaces to 20 characters.
	 */
	public static final FieldDescriptor PayReasonType = new FieldDescriptor(Table,"PayReasonType",SqlDataType.getCharType(20), false,"Payment Reason of transaction");
	
	public static final FieldDescriptor PayStationType = new FieldDescriptor(Table,"PayStationType",SqlDataType.getCharType(20), false,"ReleaseStation Type of transaction");
	public static final FieldDescriptor PaymentSource = new FieldDescriptor(Table,"PaymentSource",SqlDataType.getCharType(20), false,"PaymentSource of transaction mostly useful for Devices");
	
	// Deprecated Fields
	public static final DeprecatedFieldDescriptor AcctType = new DeprecatedFieldDescriptor(Table, "AcctType", SqlDataType.getSmallIntType(), true, "The type of the account affected by the transaction");

	// Indices
	public static final IndexDescriptor PK_TRANHISTORY = new IndexDescriptor(Table, "PK_TRANHISTORY");
	/**
	 * Each of these two single-column indexes covers the column of one foreign key below: PurseKey
	 * for the purse link and AccountKey for the account link.
	 */
	public static final IndexDescriptor IX_TRANHISTORY_PURSEKEY = new IndexDescriptor(Table, "IX_TRANHISTORY_PURSEKEY");
	public static final IndexDescriptor IX_TRANHISTORY_ACCOUNT = new IndexDescriptor(Table, "IX_TRANHISTORY_ACCOUNT");

	// Relations
	public static final RelationDescriptor FK_TRANHISTORY_PURSEKEY = new RelationDescriptor(Table, "FK_TRANHISTORY_PURSEKEY", PurseTable.Table);
	public static final RelationDescriptor FK_TRANHISTORY_ACCOUNT = new RelationDescriptor(Table, "FK_TRANHISTORY_ACCOUNT", AccountTable.Table);

	/**
	 * Declared after the relations but filled in last. It takes AccountKey, PurseKey, AccountType
	 * and TranDate in that order, which suits lookups for one account and purse over a range of
	 * dates.
	 */
	public static final IndexDescriptor IX_TRANHISTORY_ACCOUNTPURSEDT = new IndexDescriptor(Table, "IX_TRANHISTORY_ACCOUNTPURSEDT");

	static {
		// The primary key gets TranKey first and then TranSeq, in the order of these addField
		// calls.
		PK_TRANHISTORY.addField(TranKey);
		PK_TRANHISTORY.addField(TranSeq);
		Table.setPrimaryKey(PK_TRANHISTORY);

		IX_TRANHISTORY_PURSEKEY.addField(PurseKey);
		Table.addIndex(IX_TRANHISTORY_PURSEKEY);

		IX_TRANHISTORY_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_TRANHISTORY_ACCOUNT);

		// The referenced PurseTable.PurseKey comes first, then this table's PurseKey; the account
		// relation below follows the same order.
		FK_TRANHISTORY_PURSEKEY.addRelation(PurseTable.PurseKey, PurseKey);
		Table.addRelation(FK_TRANHISTORY_PURSEKEY);

		FK_TRANHISTORY_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_TRANHISTORY_ACCOUNT);

		IX_TRANHISTORY_ACCOUNTPURSEDT.addField(AccountKey);
		IX_TRANHISTORY_ACCOUNTPURSEDT.addField(PurseKey);
		IX_TRANHISTORY_ACCOUNTPURSEDT.addField(AccountType);
		IX_TRANHISTORY_ACCOUNTPURSEDT.addField(TranDate);
		Table.addIndex(IX_TRANHISTORY_ACCOUNTPURSEDT);
	}
}
