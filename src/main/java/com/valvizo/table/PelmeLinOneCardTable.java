/*
 * Declares the PelmeLinOneCard table as static descriptors keyed by AccountKey. The table and
 * every column pass null for the description, and no relation to AccountTable is declared, so only
 * the primary key ties the rows together.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PelmeLinOneCardTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("PelmeLinOneCard", null);

	/**
	 * AccountKey alone makes up the primary key set in the static block, so there is at most one
	 * row per account key.
	 */
	public static final FieldDescriptor AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, null);
	public static final FieldDescriptor WebServiceUrl = new FieldDescriptor(Table, "WebServiceUrl", SqlDataType.getVarcharType(65), true, null);
	public static final FieldDescriptor TerminalID = new FieldDescriptor(Table, "TerminalID", SqlDataType.getVarcharType(65), true, null);
	public static final FieldDescriptor TerminalType = new FieldDescriptor(Table, "TerminalType", SqlDataType.getIntegerType(), true, null);
	public static final FieldDescriptor AccountType = new FieldDescriptor(Table, "AccountType", SqlDataType.getIntegerType(), true, null);
	public static final FieldDescriptor OperatorID = new FieldDescriptor(Table, "OperatorID", SqlDataType.getVarcharType(65), true, null);
	public static final FieldDescriptor OperatorPassword = new FieldDescriptor(Table, "OperatorPassword", SqlDataType.getVarcharType(65), true, null);
	/**
	 * PurseID allows only five characters, far fewer than the 65 used by the other text columns.
	 */
	public static final FieldDescriptor PurseID = new FieldDescriptor(Table, "PurseID", SqlDataType.getVarcharType(5), true, null);
	
	/**
	 * AccountID is kept as a DeprecatedFieldDescriptor with the same 65-character width as the
	 * other identifier columns.
	 */
	public static final DeprecatedFieldDescriptor AccountID = new DeprecatedFieldDescriptor(Table, "AccountID", SqlDataType.getVarcharType(65), true, null);

	public static final IndexDescriptor PK_TOUCHNETONECARD = new IndexDescriptor(Table, "PK_TOUCHNETONECARD");

	static {
		PK_TOUCHNETONECARD.addField(AccountKey);
		Table.setPrimaryKey(PK_TOUCHNETONECARD);
	}
}
