/*
 * Lays out the ValviZoUser table: per-user personal details, the encoded password and copier PIN,
 * status flags, dates, a card number, a directory DN and a set of cloud hierarchy keys. The static
 * block makes AccountKey the primary key, indexes it again on its own and indexes CardNo. It then
 * ties AccountKey to Account.AccountKey through a foreign-key relation, so every user row needs an
 * Account row with the same key.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Schema descriptor for user accounts, keyed by the owning account. The user's ID lives in
 * Account.AccountID.
 */
public class ValviZoUserTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("ValviZoUser", "Users in the system");

	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the user account");
	public static final FieldDescriptor LastName = new FieldDescriptor(Table, "LastName", SqlDataType.getVarcharType(65), false, "The last name of the user");
	public static final FieldDescriptor FirstName = new FieldDescriptor(Table, "FirstName", SqlDataType.getVarcharType(65), false, "The first name of the user");
	public static final FieldDescriptor Email = new FieldDescriptor(Table, "Email", SqlDataType.getVarcharType(128), false, "The email address of the user");
	/**
	 * PIN is sized 128 for the encoded password, while CopyPIN has its own 65-character column, so
	 * the two are stored and changed separately.
	 */
	public static final FieldDescriptor PIN = new FieldDescriptor(Table, "PIN", SqlDataType.getVarcharType(128), false, "The encoded password of the user");
	public static final FieldDescriptor CopyPIN = new FieldDescriptor(Table, "CopyPIN", SqlDataType.getVarcharType(65), false, "The PIN used at copiers");
	public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), true, "The indicator if the user is active");
	public static final FieldDescriptor CreditHold = new FieldDescriptor(Table, "CreditHold", SqlDataType.getBooleanType(), true, "The indicator if the user's credit is on hold");
	public static final FieldDescriptor CreateDate = new FieldDescriptor(Table, "CreateDate", SqlDataType.getDateType(true), false, "The timestamp for when the user was created");
	public static final FieldDescriptor LastLoginDate = new FieldDescriptor(Table, "LastLoginDate", SqlDataType.getDateType(true), false, "The timestamp of the user's last sign-in");
	/**
	 * A user without a card on file gets "&lt;AccountID&gt;" here (see ValviZoUserDataBean.persist).
	 */
	public static final FieldDescriptor CardNo = new FieldDescriptor(Table, "CardNo", SqlDataType.getVarcharType(128), false, "The card number of the user");
	public static final FieldDescriptor LdapDN = new FieldDescriptor(Table, "LdapDN", SqlDataType.getVarcharType(255), false, "The distinguished name of the user in the directory");
	/**
	 * These six cloud keys, CustomerKey through ResellerKey, are integers flagged false with no
	 * relation descriptors here, so this schema does not tie them to rows in other tables;
	 * ZPayDeviceTable carries the same set plus ModelKey.
	 */
	public static final FieldDescriptor CustomerKey = new FieldDescriptor(Table, "CustomerKey", SqlDataType.getIntegerType(), false, "The cloud customer the user belongs to");
	public static final FieldDescriptor RegionKey = new FieldDescriptor(Table, "RegionKey", SqlDataType.getIntegerType(), false, "The cloud region the user belongs to");
	public static final FieldDescriptor GroupKey = new FieldDescriptor(Table, "GroupKey", SqlDataType.getIntegerType(), false, "The cloud group the user belongs to");
	public static final FieldDescriptor SiteKey = new FieldDescriptor(Table, "SiteKey", SqlDataType.getIntegerType(), false, "The cloud site the user belongs to");
	public static final FieldDescriptor VendorKey = new FieldDescriptor(Table, "VendorKey", SqlDataType.getIntegerType(), false, "The cloud vendor the user belongs to");
	public static final FieldDescriptor ResellerKey = new FieldDescriptor(Table, "ResellerKey", SqlDataType.getIntegerType(), false, "The cloud reseller the user belongs to");
	/**
	 * A single CHAR(1) code; this class does not list the letters it may hold.
	 */
	public static final FieldDescriptor AccessLevelKey = new FieldDescriptor(Table, "AccessLevelKey", SqlDataType.getCharType(1), false, "The cloud access level of the user");
	public static final FieldDescriptor LostPassKey = new FieldDescriptor(Table, "LostPassKey", SqlDataType.getVarcharType(65), false, "The key of an open lost-password request");

	/**
	 * Moved to Account.AccountID; AccountIDDataUpdate copies the old values over.
	 */
	public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, "The user id");

	/**
	 * The constant is named PK_GOPRINTUSER, but the descriptor carries the name PK_VALVIZOUSER, so
	 * code or scripts that look up the index by its database name must use that string.
	 */
	public static final IndexDescriptor PK_GOPRINTUSER = new IndexDescriptor(Table, "PK_VALVIZOUSER");
	public static final IndexDescriptor IX_VALVIZOUSER_ACCOUNT = new IndexDescriptor(Table, "IX_VALVIZOUSER_ACCOUNT");
	/**
	 * Indexing CardNo supports finding a user from a card number.
	 */
	public static final IndexDescriptor IX_VALVIZOUSER_CARDNO = new IndexDescriptor(Table, "IX_VALVIZOUSER_CARDNO");

	public static final RelationDescriptor FK_VALVIZOUSER_ACCOUNT = new RelationDescriptor(Table, "FK_VALVIZOUSER_ACCOUNT", AccountTable.Table);

	static
	{
		// AccountKey serves as primary key, secondary index and foreign-key column at once, so
		// changing its type or name touches all three definitions in this block.
		PK_GOPRINTUSER.addField(AccountKey);
		Table.setPrimaryKey(PK_GOPRINTUSER);
		IX_VALVIZOUSER_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_VALVIZOUSER_ACCOUNT);
		IX_VALVIZOUSER_CARDNO.addField(CardNo);
		Table.addIndex(IX_VALVIZOUSER_CARDNO);
		// The referenced Account column comes first and this table's column second, the same order
		// used by HeartlandTable.
		FK_VALVIZOUSER_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_VALVIZOUSER_ACCOUNT);
	}
}
