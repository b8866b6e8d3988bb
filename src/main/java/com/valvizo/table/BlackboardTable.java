/*
 * Describes the Blackboard table, one row of connector settings per account: server and port,
 * vendor, terminal and tender numbers, currency handling, timeout and run state. AccountKey serves
 * as the primary key, a separate index, and the local side of a foreign key to
 * AccountTable.AccountKey, all set in the static block. Reading AccountTable's constants makes
 * that class initialize first, so the referenced descriptors are built before the relation is
 * filled.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class BlackboardTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("Blackboard", "Blackboard accounts in the system");

	/**
	 * AccountKey is both this table's primary key and the reference into Account, so each account
	 * can have at most one Blackboard row.
	 */
	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the blackboard account");
	public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(40), true, "The blackboard server");
	public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), true, "The blackboard port");
	/**
	 * The FieldDescriptor columns passed false in the fourth argument are EncryptionKey,
	 * TenderName, SecondaryTenderName, CardPresentOverride, TimeOut, LastRunDate and
	 * OfflineSchedule; the rest pass true.
	 */
	public static final FieldDescriptor EncryptionKey = new FieldDescriptor(Table, "EncryptionKey", SqlDataType.getVarcharType(32), false, "The blackboard encryption key");
	public static final FieldDescriptor VendorNo = new FieldDescriptor(Table, "VendorNo", SqlDataType.getIntegerType(), true, "The blackboard vendor number");
	public static final FieldDescriptor TerminalNo = new FieldDescriptor(Table, "TerminalNo", SqlDataType.getIntegerType(), true, "The blackboard terminal number");
	public static final FieldDescriptor VersionNo = new FieldDescriptor(Table, "VersionNo", SqlDataType.getIntegerType(), true, "The blackboard version number");
	public static final FieldDescriptor TenderNo = new FieldDescriptor(Table, "TenderNo", SqlDataType.getIntegerType(), true, "The blackboard tender number");
	public static final FieldDescriptor TenderName = new FieldDescriptor(Table, "TenderName", SqlDataType.getVarcharType(20), false, "The blackboard tender name");
	public static final FieldDescriptor SecondaryTenderNo = new FieldDescriptor(Table, "SecondaryTenderNo", SqlDataType.getIntegerType(), true, "The blackboard secondary tender number");
	public static final FieldDescriptor SecondaryTenderName = new FieldDescriptor(Table, "SecondaryTenderName", SqlDataType.getVarcharType(20), false, "The blackboard secondary tender name");
	/**
	 * A fixed char(3) column, so each currency value is stored in exactly three characters.
	 */
	public static final FieldDescriptor Currency = new FieldDescriptor(Table, "Currency", SqlDataType.getCharType(3), true, "The currency format to use");
	/**
	 * numeric(19, 4) keeps four decimal places, so a conversion factor such as 0.05 is held as
	 * 0.0500.
	 */
	public static final FieldDescriptor UnitConversion = new FieldDescriptor(Table, "UnitConversion", SqlDataType.getNumericType(19, 4), true, "The unit conversion between units and currency");
	public static final FieldDescriptor CardPresentOverride = new FieldDescriptor(Table, "CardPresentOverride", SqlDataType.getCharType(1), false, "The card present indicator, Y to send card-present, N to send id-manually-entered, or blank to use system logic to determine it.");
	public static final FieldDescriptor TimeOut = new FieldDescriptor(Table, "TimeOut", SqlDataType.getIntegerType(), false, "The blackboard TimeOut value in ms");
	public static final FieldDescriptor LastRunDate = new FieldDescriptor(Table, "LastRunDate", SqlDataType.getDateType(true), false, "The date of last successful run");
	public static final FieldDescriptor OfflineSchedule = new FieldDescriptor(Table, "OfflineSchedule", SqlDataType.getBooleanType(), false, "The indicator if Offline Transaction is scheduled when connector is back online");

	/**
	 * AccountID is declared with DeprecatedFieldDescriptor rather than FieldDescriptor, and no
	 * index or relation here uses it; the account link goes through AccountKey.
	 */
	public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, "The blackboard id");

	public static final IndexDescriptor PK_BLACKBOARD = new IndexDescriptor(Table, "PK_BLACKBOARD");
	public static final IndexDescriptor IX_BLACKBOARD_ACCOUNT = new IndexDescriptor(Table, "IX_BLACKBOARD_ACCOUNT");

	public static final RelationDescriptor FK_BLACKBOARD_ACCOUNT = new RelationDescriptor(Table, "FK_BLACKBOARD_ACCOUNT", AccountTable.Table);

	static
	{
		PK_BLACKBOARD.addField(AccountKey);
		Table.setPrimaryKey(PK_BLACKBOARD);
		IX_BLACKBOARD_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_BLACKBOARD_ACCOUNT);
		// The first argument is the Account column and the second is this table's column, the same
		// order AuthNetSIMGatewayTable uses.
		FK_BLACKBOARD_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_BLACKBOARD_ACCOUNT);
	};
}
