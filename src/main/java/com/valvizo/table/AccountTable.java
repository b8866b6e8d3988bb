/*
 * Describes the Account table, keyed by the integer AccountKey, with a unique alternate key on
 * AccountID plus EntityType. The static block wires both indexes after the field and index
 * constants are built. Other table classes read AccountTable.Table and AccountTable.AccountKey to
 * declare foreign keys to it.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class AccountTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("Account", "User and non-user accounts of the system");

	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the account");
	public static final FieldDescriptor AccountID = new FieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, "The ID of the account");
	/**
	 * RefNo is the only column here passed false in the fourth argument; all the others pass true.
	 */
	public static final FieldDescriptor RefNo = new FieldDescriptor(Table, "RefNo", SqlDataType.getVarcharType(65), false, "The reference number to be used for accounting treatment");
	public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), true, "The timestamp for when the account was last updated");
	public static final FieldDescriptor UpdateByUserID = new FieldDescriptor(Table, "UpdateByUserID", SqlDataType.getVarcharType(65), true, "The id of the account responsible for the update");
	public static final FieldDescriptor EntityType = new FieldDescriptor(Table, "EntityType", SqlDataType.getIntegerType(), true, "The type of entity this account represents");

	public static final IndexDescriptor PK_ACCOUNT = new IndexDescriptor(Table, "PK_ACCOUNT");
	public static final IndexDescriptor AK_ACCOUNT = new IndexDescriptor(Table, "AK_ACCOUNT");

	static
	{
		PK_ACCOUNT.addField(AccountKey);
		Table.setPrimaryKey(PK_ACCOUNT);
		// The alternate key spans two columns, so an AccountID may repeat across entity types but
		// not within one: jdoe with EntityType 1 and jdoe with EntityType 2 can both exist, but a
		// second jdoe with EntityType 1 cannot.
		AK_ACCOUNT.addField(AccountID);
		AK_ACCOUNT.addField(EntityType);
		AK_ACCOUNT.setUnique(true);
		Table.addIndex(AK_ACCOUNT);
	};
}
