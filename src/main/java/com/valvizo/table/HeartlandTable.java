/*
 * Declares the Heartland table's columns, its primary key, a second index and a foreign key to
 * Account as public static descriptor constants that other code can reference by name. Field
 * initializers build each descriptor against Table in source order. The static block then attaches
 * AccountKey to both indexes and to the relation and registers all three on Table, so the schema
 * is complete once the class has been initialized.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Schema descriptor for Heartland transaction server settings, keyed by the owning account.
 */
public class HeartlandTable extends DatabaseTable
{
	/**
	 * Static initializers run in source order, and a field cannot be used by simple name above its
	 * declaration, so this must stay above every descriptor that takes it as first argument.
	 */
	public static final TableDescriptor Table = new TableDescriptor("Heartland", "Heartland accounts in the system");

	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the Heartland account");
	public static final FieldDescriptor Server = new FieldDescriptor(Table, "Server", SqlDataType.getVarcharType(65), true, "The Heartland server");
	public static final FieldDescriptor Port = new FieldDescriptor(Table, "Port", SqlDataType.getIntegerType(), true, "The Heartland port");
	public static final FieldDescriptor CustomerNo = new FieldDescriptor(Table, "CustomerNo", SqlDataType.getIntegerType(), true, "The Heartland customer number");
	public static final FieldDescriptor TerminalID = new FieldDescriptor(Table, "TerminalID", SqlDataType.getVarcharType(20), false, "The Heartland terminal id");
	public static final FieldDescriptor BillType = new FieldDescriptor(Table, "BillType", SqlDataType.getIntegerType(), true, "The Heartland bill type");
	public static final FieldDescriptor TLS = new FieldDescriptor(Table, "TLS", SqlDataType.getBooleanType(), false, "The indicator if the connection uses TLS");
	public static final FieldDescriptor Timeout = new FieldDescriptor(Table, "Timeout", SqlDataType.getIntegerType(), true, "The Heartland timeout in seconds");
	public static final FieldDescriptor AllowOffline = new FieldDescriptor(Table, "AllowOffline", SqlDataType.getBooleanType(), true, "The indicator if offline transactions are allowed");
	public static final FieldDescriptor CardPresentOverride = new FieldDescriptor(Table, "CardPresentOverride", SqlDataType.getCharType(1), false, "The card present indicator, Y to send card-present, N to send id-manually-entered, or blank to use system logic to determine it.");

	/**
	 * Replaced by TLS; HeartlandSecurityUpdate moves its values over.
	 */
	public static final DeprecatedFieldDescriptor SSL = new DeprecatedFieldDescriptor(Table, "SSL", SqlDataType.getBooleanType(), false, "The indicator if the connection uses SSL");

	/**
	 * This primary key and the index below both list only AccountKey, so the table can hold at
	 * most one Heartland row per account.
	 */
	public static final IndexDescriptor PK_HEARTLAND = new IndexDescriptor(Table, "PK_HEARTLAND");
	public static final IndexDescriptor IX_HEARTLAND_ACCOUNT = new IndexDescriptor(Table, "IX_HEARTLAND_ACCOUNT");

	/**
	 * Reading AccountTable.Table here initializes AccountTable first, so AccountTable.AccountKey
	 * already exists when the static block uses it.
	 */
	public static final RelationDescriptor FK_HEARTLAND_ACCOUNT = new RelationDescriptor(Table, "FK_HEARTLAND_ACCOUNT", AccountTable.Table);

	/**
	 * Runs once, after all field initializers above, when the class is first initialized; it uses
	 * descriptors declared above it, so it has to stay below them.
	 */
	static
	{
		// Each index gets its columns before it is handed to Table.
		PK_HEARTLAND.addField(AccountKey);
		Table.setPrimaryKey(PK_HEARTLAND);
		IX_HEARTLAND_ACCOUNT.addField(AccountKey);
		Table.addIndex(IX_HEARTLAND_ACCOUNT);
		// The referenced Account column is the first argument and this table's column the second;
		// keep that order when adding relations.
		FK_HEARTLAND_ACCOUNT.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_HEARTLAND_ACCOUNT);
	}
}
