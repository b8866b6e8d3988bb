/*
 * Describes the Obvaren table to the schema layer in the same construction order as the
 * touchscreen table. The TableDescriptor comes first, then seventeen columns, then a primary key,
 * three secondary indexes and three foreign-key relations, all assigned once in the static
 * initializer. Every column uses the five-argument constructor, so none passes an extra string
 * ahead of its description. The purse link runs through ReaderPurseKey rather than a column named
 * PurseKey, and both the index and the relation named for the purse use that column.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Contains a listing of Obvaren device definitions in the system.
 */
public class ObvarenTable extends DatabaseTable
{
	static	public	final	TableDescriptor		Table;
	/**
	 * Sole primary-key column and also the local side of FK_OBVAREN_ACCOUNT, so a given
	 * AccountTable row can match at most one row here.
	 */
	static	public	final 	FieldDescriptor		AccountKey;
	static	public	final 	FieldDescriptor		PayPointKey;
	static	public	final 	FieldDescriptor		IP;
	/**
	 * Built with false as its fourth argument, whereas the touchscreen table's Timeout passes
	 * true.
	 */
	static	public	final 	FieldDescriptor		Timeout;
	static	public	final 	FieldDescriptor		WelcomePrompt;
	static	public	final 	FieldDescriptor		AuthType;
	static	public	final 	FieldDescriptor		CardSwipeRegEx;
	static	public	final 	FieldDescriptor		AllowColorCopies;
	static	public	final 	FieldDescriptor		AllowBWCopies;
	static	public	final 	FieldDescriptor		AllowPrints;
	static	public	final 	FieldDescriptor		Price1;
	static	public	final 	FieldDescriptor		Price2;
	static	public	final 	FieldDescriptor		Price3;
	static	public	final 	FieldDescriptor		Price4;
	static	public	final 	FieldDescriptor		AllowCredit;
	static	public	final 	FieldDescriptor		UserlessMode;
	static	public	final 	FieldDescriptor		ReaderPurseKey;

	static	public	final	IndexDescriptor		PK_OBVAREN;
	static	public	final	IndexDescriptor		IX_OBVAREN_ACCOUNT;
	static	public	final	IndexDescriptor		IX_OBVAREN_PAYPOINT;
	static	public	final	IndexDescriptor		IX_OBVAREN_PURSE;

	static	public	final 	RelationDescriptor	FK_OBVAREN_ACCOUNT;
	static	public	final 	RelationDescriptor	FK_OBVAREN_PAYPOINT;
	static	public	final 	RelationDescriptor	FK_OBVAREN_PURSE;

	static
	{
		Table = new TableDescriptor("Obvaren", "Obvaren device accounts in the system");
		
		AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the Obvaren device account");
		PayPointKey = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The PayPoint key to which the Obvaren device is attached.");
		IP = new FieldDescriptor(Table, "IP", SqlDataType.getVarcharType(39), true, "The IP address of the Obvaren device.");
		Timeout = new FieldDescriptor(Table, "Timeout", SqlDataType.getIntegerType(), false, "Session timeout in seconds.");
		// VARCHAR(16) caps the stored prompt at 16 characters, the same limit its description
		// states.
		WelcomePrompt = new FieldDescriptor(Table, "WelcomePrompt", SqlDataType.getVarcharType(16), false, "Welcome prompt (up to 16 chars) to show on the device's login screen.");
		AuthType = new FieldDescriptor(Table, "AuthType", SqlDataType.getIntegerType(), false, "Authentication method used at the device.");
		CardSwipeRegEx = new FieldDescriptor(Table, "CardSwipeRegEx", SqlDataType.getCharType(40), false, "Regular Expression to parse the Card Swipe Data");
		AllowColorCopies = new FieldDescriptor(Table, "AllowColorCopies", SqlDataType.getBooleanType(), false, "Whether color copies is allowed.  Default is true.");
		AllowBWCopies = new FieldDescriptor(Table, "AllowBWCopies", SqlDataType.getBooleanType(), false, "Whether black and white copies is allowed.  Default is true.");
		AllowPrints = new FieldDescriptor(Table, "AllowPrints", SqlDataType.getBooleanType(), false, "Whether use of printer is allowed, in the case of an multifunction device.  Default is false.");
		// NUMERIC(5, 2) keeps two decimal places within five digits, so Price1 to Price4 each
		// range up to 999.99. A value such as 12.345 carries a third decimal that the column
		// cannot keep.
		Price1 = new FieldDescriptor(Table, "Price1", SqlDataType.getNumericType(5, 2), false, "Price of copies for pulse signal 1.");
		Price2 = new FieldDescriptor(Table, "Price2", SqlDataType.getNumericType(5, 2), false, "Price of copies for pulse signal 2.");
		Price3 = new FieldDescriptor(Table, "Price3", SqlDataType.getNumericType(5, 2), false, "Price of copies for pulse signal 3.");
		Price4 = new FieldDescriptor(Table, "Price4", SqlDataType.getNumericType(5, 2), false, "Price of copies for pulse signal 4.");
		AllowCredit = new FieldDescriptor(Table, "AllowCredit", SqlDataType.getBooleanType(), false, "Whether credit features are allowed.  Not compatible with passthrough mode.");
		UserlessMode = new FieldDescriptor(Table, "UserlessMode", SqlDataType.getBooleanType(), false, "Whether authentication at the Copicode-IP device is passed through to external payment connector.");
		ReaderPurseKey = new FieldDescriptor(Table, "ReaderPurseKey", SqlDataType.getIntegerType(), false, "The Key of the Purse to use when operating in passthrough mode.");

		PK_OBVAREN = new IndexDescriptor(Table, "PK_OBVAREN");
		PK_OBVAREN.addField(AccountKey);
		Table.setPrimaryKey(PK_OBVAREN);
		// IX_OBVAREN_ACCOUNT covers the same single column, AccountKey, as PK_OBVAREN, which goes
		// to setPrimaryKey while this one goes through addIndex.
		IX_OBVAREN_ACCOUNT = new IndexDescriptor(Table, "IX_OBVAREN_ACCOUNT");
		IX_OBVAREN_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_OBVAREN_ACCOUNT);
		IX_OBVAREN_PAYPOINT = new IndexDescriptor(Table, "IX_OBVAREN_PAYPOINT");
		IX_OBVAREN_PAYPOINT.addField(PayPointKey);
		Table.addIndex(IX_OBVAREN_PAYPOINT);
		// Named for the purse but built on ReaderPurseKey, the only purse column in this table.
		IX_OBVAREN_PURSE = new IndexDescriptor(Table, "IX_OBVAREN_PURSE");
		IX_OBVAREN_PURSE.addField(ReaderPurseKey);
		Table.addIndex(IX_OBVAREN_PURSE);

		FK_OBVAREN_ACCOUNT = new RelationDescriptor(Table, "FK_OBVAREN_ACCOUNT", AccountTable.Table);
		FK_OBVAREN_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_OBVAREN_ACCOUNT);
		FK_OBVAREN_PAYPOINT = new RelationDescriptor(Table, "FK_OBVAREN_PAYPOINT", PayPointTable.Table);
		FK_OBVAREN_PAYPOINT.addRelation(PayPointTable.PayPointKey, PayPointKey);
		Table.addRelation(FK_OBVAREN_PAYPOINT);
		// Pairs PurseTable.PurseKey with ReaderPurseKey, so the local column's name differs from
		// the referenced one. Reading PurseTable.Table initializes PurseTable first if needed.
		FK_OBVAREN_PURSE = new RelationDescriptor(Table, "FK_OBVAREN_PURSE", PurseTable.Table);
		FK_OBVAREN_PURSE.addRelation(PurseTable.PurseKey, ReaderPurseKey);
		Table.addRelation(FK_OBVAREN_PURSE);
	}
}
