/*
 * Describes the NetLink table of device settings, one row per account key, with the pay point the
 * device belongs to, its terminal, network address, series, encryption option and payment and
 * card-reading switches. The static block sets AccountKey as primary key, adds three non-unique
 * single-field indexes, and creates relations to the account, pay point and purse tables. Each
 * relation pairs the referenced table's key with a local column, and each indexed column is the
 * local side of one of those relations. AccountID and DefaultPurseKey use
 * DeprecatedFieldDescriptor and appear in no index or relation.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class NetLinkTable extends DatabaseTable {
	public static final TableDescriptor Table = new TableDescriptor("NetLink", "Netlink accounts in the system");
	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the NetLink account");
	public static final FieldDescriptor PayPointKey = new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The PayPoint key to which the NetLink is attached.");
	/**
	 * CHAR(6) is fixed length, so a six-character terminal id fills it exactly.
	 */
	public static final FieldDescriptor TerminalID = new FieldDescriptor(Table, "TerminalID", SqlDataType.getCharType(6), true, "The Terminal ID of the NetLink device.");
	/**
	 * 39 characters fit the longest textual IPv6 form: eight groups of four hex digits plus seven
	 * colons, 32 + 7.
	 */
	public static final FieldDescriptor IP = new FieldDescriptor(Table, "IP", SqlDataType.getVarcharType(39), true, "The IP address of the NetLink device.");
	public static final FieldDescriptor Series = new FieldDescriptor(Table, "Series", SqlDataType.getIntegerType(), true, "The series number of the NetLink device.");
	public static final FieldDescriptor Encryption = new FieldDescriptor(Table, "Encryption", SqlDataType.getCharType(1), true, "The encryption option configured on the NetLink device.");
	public static final FieldDescriptor PayMethodID = new FieldDescriptor(Table, "PayMethodID", SqlDataType.getIntegerType(), false, "The ID of the PayMethod allowed at the NetLink device.");
	public static final FieldDescriptor AllowCredit = new FieldDescriptor(Table, "AllowCredit", SqlDataType.getBooleanType(), false, "Whether credit features are allowed.  Not compatible with passthrough mode.");
	public static final FieldDescriptor UserlessMode = new FieldDescriptor(Table, "UserlessMode", SqlDataType.getBooleanType(), false, "Whether authentication at the NetLink device is passed through to external payment connector.");
	/**
	 * The purse relation and IX_NETLINK_PURSE use this column, not the DefaultPurseKey declared
	 * below.
	 */
	public static final FieldDescriptor ReaderPurseKey = new FieldDescriptor(Table, "ReaderPurseKey", SqlDataType.getIntegerType(), false, "The Key of the Purse to use when operating in passthrough mode.");
	/**
	 * CHAR(32) caps the pattern at 32 characters.
	 */
	public static final FieldDescriptor CardRegEx = new FieldDescriptor(Table, "CardRegEx", SqlDataType.getCharType(32), false, "Regular expression to be applied to the incoming card swipe data.");

	public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, "The id of the NetLink.");
	public static final DeprecatedFieldDescriptor DefaultPurseKey = new DeprecatedFieldDescriptor(Table, "DefaultPurseKey", SqlDataType.getIntegerType(), true, "The default PurseKey used by the NetLink device.");

	public static final IndexDescriptor PK_NETLINK = new IndexDescriptor(Table, "PK_NETLINK");
	public static final IndexDescriptor IX_NETLINK_ACCOUNT = new IndexDescriptor(Table, "IX_NETLINK_ACCOUNT");
	public static final IndexDescriptor IX_NETLINK_PAYPOINT = new IndexDescriptor(Table, "IX_NETLINK_PAYPOINT");
	public static final IndexDescriptor IX_NETLINK_PURSE = new IndexDescriptor(Table, "IX_NETLINK_PURSE");

	public static final RelationDescriptor FK_NETLINK_ACCOUNT = new RelationDescriptor(Table, "FK_NETLINK_ACCOUNT", AccountTable.Table);
	public static final RelationDescriptor FK_NETLINK_PAYPOINT = new RelationDescriptor(Table, "FK_NETLINK_PAYPOINT", PayPointTable.Table);
	public static final RelationDescriptor FK_NETLINK_PURSE = new RelationDescriptor(Table, "FK_NETLINK_PURSE", PurseTable.Table);

	static {
		PK_NETLINK.addField(AccountKey);
		Table.setPrimaryKey(PK_NETLINK);

		IX_NETLINK_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_NETLINK_ACCOUNT);

		IX_NETLINK_PAYPOINT.addField(PayPointKey);
		Table.addIndex(IX_NETLINK_PAYPOINT);

		IX_NETLINK_PURSE.addField(ReaderPurseKey);
		Table.addIndex(IX_NETLINK_PURSE);

		FK_NETLINK_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_NETLINK_ACCOUNT);

		FK_NETLINK_PAYPOINT.addRelation(PayPointTable.PayPointKey, PayPointKey);
		Table.addRelation(FK_NETLINK_PAYPOINT);

		// The column names differ across the two tables: PurseKey there, ReaderPurseKey here.
		FK_NETLINK_PURSE.addRelation(PurseTable.PurseKey, ReaderPurseKey);
		Table.addRelation(FK_NETLINK_PURSE);
	}
}
