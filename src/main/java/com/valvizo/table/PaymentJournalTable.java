/*
 * Declares the PaymentJournal table, which records transactions from terminal devices and external
 * payment connectors. Static initializers build the table, its columns, three indexes and two
 * relations, and the static block then assembles a four-column primary key, adds single-column
 * indexes, and ties the account and purse keys to their parent tables.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The Class PaymentJournalTable.
 * This table stores payment journal entries for terminal device and external payment connector transactions.
 */
public class PaymentJournalTable extends DatabaseTable
{
	/**
	 * Must stay the first constant so every descriptor below receives a non-null table.
	 */
	public static final TableDescriptor		Table						= new TableDescriptor("PaymentJournal", "Payment Journal transactions - used for terminal device and other external payment connector transactions.");

	public static final FieldDescriptor		AccountKey					= new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The Accountkey for the payment journal entry.");
	public static final FieldDescriptor		PurseKey					= new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), true, "The Purse Key for the payment journal entry.");
	/**
	 * Limited to 15 characters and part of the primary key, so a reference number longer than that
	 * cannot be stored.
	 */
	public static final FieldDescriptor 	ExtTranRefNo    			= new FieldDescriptor(Table, "ExtTranRefNo", SqlDataType.getVarcharType(15), true, "The external transaction reference number from the device or payment connector.");
	public static final FieldDescriptor 	TranDate    			    = new FieldDescriptor(Table, "TranDate", SqlDataType.getDateType(true), true, "The transaction date for this payment journal entry.");

	public static final FieldDescriptor		UserId						= new FieldDescriptor(Table, "UserId", SqlDataType.getVarcharType(65), false, "The user Id used for this payment.");
	public static final FieldDescriptor		CardNo						= new FieldDescriptor(Table, "CardNo", SqlDataType.getVarcharType(40), false, "The card number used for this payment.");
	public static final FieldDescriptor		Amount						= new FieldDescriptor(Table, "Amount", SqlDataType.getNumericType(19, 4), false, "The amount of this payment.");
	/**
	 * The Java constant is TranKeyRef while the SQL column is TranKey; it is indexed but no
	 * relation is registered for it.
	 */
	public static final FieldDescriptor		TranKeyRef					= new FieldDescriptor(Table, "TranKey", SqlDataType.getIntegerType(), false, "The TranLedger/TranHistory TranKey that references ledger entries for this payment.");
	public static final FieldDescriptor		TransactionStatusType		= new FieldDescriptor(Table, "TransactionStatusType", SqlDataType.getCharType(2), false, "The status of the transaction, especially important if payment involves an offline transaction.");
	public static final FieldDescriptor		OfflineAttemptCt			= new FieldDescriptor(Table, "OfflineAttemptCt", SqlDataType.getIntegerType(), false, "The Offline attempt count for an offline payment.");
	/**
	 * Up to 300 characters of request data kept so an offline payment request can be rebuilt.
	 */
	public static final FieldDescriptor		OfflineTransactionMap		= new FieldDescriptor(Table, "OfflineTransactionMap", SqlDataType.getVarcharType(300), false, "The Offline request information that is required to reconstruct the request for this payment.");

	public static final IndexDescriptor		PK_PAYMENT_JOURNAL			= new IndexDescriptor(Table, "PK_PAYMENTJOURNAL");

	public static final IndexDescriptor		IX_PAYMENTJOURNAL_ACCOUNT	= new IndexDescriptor(Table, "IX_PAYMENTJOURNAL_ACCOUNT");
	public static final IndexDescriptor		IX_PAYMENTJOURNAL_PURSE  	= new IndexDescriptor(Table, "IX_PAYMENTJOURNAL_PURSE");
	public static final RelationDescriptor	FK_PAYMENTJOURNAL_ACCOUNT	= new RelationDescriptor(Table, "FK_PAYMENTJOURNAL_ACCOUNT", AccountTable.Table);
	public static final RelationDescriptor	FK_PAYMENTJOURNAL_PURSE 	= new RelationDescriptor(Table, "FK_PAYMENTJOURNAL_PURSE", PurseTable.Table);
	public static final IndexDescriptor		IX_PAYMENTJOURNAL_TRAN		= new IndexDescriptor(Table, "IX_PAYMENTJOURNAL_TRAN");

	static
	{
		// The key is built from account, purse, external reference number and transaction date,
		// added in that order; two rows with account 5, purse 2 and the same reference number are
		// distinct only if their TranDate differs.
		PK_PAYMENT_JOURNAL.addField(AccountKey);
		PK_PAYMENT_JOURNAL.addField(PurseKey);
		PK_PAYMENT_JOURNAL.addField(ExtTranRefNo);
		PK_PAYMENT_JOURNAL.addField(TranDate);
		Table.setPrimaryKey(PK_PAYMENT_JOURNAL);


		IX_PAYMENTJOURNAL_PURSE.addField(PurseKey);
		Table.addIndex(IX_PAYMENTJOURNAL_PURSE);
		IX_PAYMENTJOURNAL_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_PAYMENTJOURNAL_ACCOUNT);
		
		// Each relation names the parent column first and the local column second, and is
		// registered right after being filled.
		FK_PAYMENTJOURNAL_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_PAYMENTJOURNAL_ACCOUNT);
		FK_PAYMENTJOURNAL_PURSE.addRelation(PurseTable.PurseKey, PurseKey);
		Table.addRelation(FK_PAYMENTJOURNAL_PURSE);
		
		// Added last, after the relations, and covering only the ledger transaction key.
		IX_PAYMENTJOURNAL_TRAN.addField(TranKeyRef);
		Table.addIndex(IX_PAYMENTJOURNAL_TRAN);
	}
}
