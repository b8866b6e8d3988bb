/*
 * Declares the PaymentOverride table, which holds up to three connector-specific override strings
 * for each pay point, purse and account combination. The static block makes those three keys the
 * composite primary key, indexes each one alone, and links each to its own parent table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * The Class PaymentOverrideTable.
 * This table stores payment overrides per pay point, purse and account combination.
 */
public class PaymentOverrideTable extends DatabaseTable
{
	public static final TableDescriptor		Table						= new TableDescriptor("PaymentOverride", "Entries represent payment override per possible payment combination");

	/**
	 * Together with PurseKey and AccountKey this column forms the primary key, so at most one row
	 * of overrides exists per combination.
	 */
	public static final FieldDescriptor		PayPointKey					= new FieldDescriptor(Table, "PayPointKey", SqlDataType.getIntegerType(), true, "The key of the Site");
	public static final FieldDescriptor		PurseKey					= new FieldDescriptor(Table, "PurseKey", SqlDataType.getIntegerType(), true, "The key of the purse");
	public static final FieldDescriptor		AccountKey					= new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The account key of the point of sale (station, web client, etc)");
	/**
	 * All three override columns are optional 25-character strings whose meaning depends on the
	 * payment connector in use.
	 */
	public static final FieldDescriptor		Override					= new FieldDescriptor(Table, "Override", SqlDataType.getVarcharType(25), false, "The first override to apply for this payment combination (specific to the payment connector used).");
	public static final FieldDescriptor		Override2					= new FieldDescriptor(Table, "Override2", SqlDataType.getVarcharType(25), false, "The second override to apply for this payment combination (specific to the payment connector used).");
	public static final FieldDescriptor		Override3					= new FieldDescriptor(Table, "Override3", SqlDataType.getVarcharType(25), false, "The third override to apply for this payment combination (specific to the payment connector used).");

	public static final IndexDescriptor		PK_PAYMENTOVERRIDE			= new IndexDescriptor(Table, "PK_PAYMENTOVERRIDE");
	public static final IndexDescriptor		IX_PAYMENTOVERRIDE_PAYPOINTKEY			= new IndexDescriptor(Table, "IX_PAYMENTOVERRIDE_PAYPOINTKEY");
	public static final IndexDescriptor		IX_PAYMENTOVERRIDE_PURSEKEY		= new IndexDescriptor(Table, "IX_PAYMENTOVERRIDE_PURSEKEY");
	public static final IndexDescriptor		IX_PAYMENTOVERRIDE_ACCOUNTKEY		= new IndexDescriptor(Table, "IX_PAYMENTOVERRIDE_ACCOUNTKEY");

	public static final RelationDescriptor	FK_PAYMENTOVERRIDE_PAYPOINTKEY = new RelationDescriptor(Table, "FK_PAYMENTOVERRIDE_PAYPOINTKEY", PayPointTable.Table);
	public static final RelationDescriptor	FK_PAYMENTOVERRIDE_PURSEKEY	  = new RelationDescriptor(Table, "FK_PAYMENTOVERRIDE_PURSEKEY", PurseTable.Table);
	public static final RelationDescriptor	FK_PAYMENTOVERRIDE_ACCOUNTKEY = new RelationDescriptor(Table, "FK_PAYMENTOVERRIDE_ACCOUNTKEY", AccountTable.Table);

	static
	{
		// Primary key columns are added as pay point, purse, then account; a row for pay point 3,
		// purse 1 and account 9 conflicts only with another row having all three of those values.
		PK_PAYMENTOVERRIDE.addField(PayPointKey);
		PK_PAYMENTOVERRIDE.addField(PurseKey);
		PK_PAYMENTOVERRIDE.addField(AccountKey);
		Table.setPrimaryKey(PK_PAYMENTOVERRIDE);

		// Each key column also gets its own index, so a lookup by any one of them alone does not
		// depend on its position in the composite key.
		IX_PAYMENTOVERRIDE_PAYPOINTKEY.addField(PayPointKey);
		Table.addIndex(IX_PAYMENTOVERRIDE_PAYPOINTKEY);
		
		IX_PAYMENTOVERRIDE_PURSEKEY.addField(PurseKey);
		Table.addIndex(IX_PAYMENTOVERRIDE_PURSEKEY);
		
		IX_PAYMENTOVERRIDE_ACCOUNTKEY.addField(AccountKey);
		Table.addIndex(IX_PAYMENTOVERRIDE_ACCOUNTKEY);

		// Links pay point, purse and account keys to PayPointTable, PurseTable and AccountTable,
		// referenced column first and local column second.
		FK_PAYMENTOVERRIDE_PAYPOINTKEY.addRelation(PayPointTable.PayPointKey, PayPointKey);
		Table.addRelation(FK_PAYMENTOVERRIDE_PAYPOINTKEY);

		FK_PAYMENTOVERRIDE_PURSEKEY.addRelation(PurseTable.PurseKey, PurseKey);
		Table.addRelation(FK_PAYMENTOVERRIDE_PURSEKEY);
		
		FK_PAYMENTOVERRIDE_ACCOUNTKEY.addRelation(AccountTable.AccountKey, AccountKey);
		Table.addRelation(FK_PAYMENTOVERRIDE_ACCOUNTKEY);
	}
}
