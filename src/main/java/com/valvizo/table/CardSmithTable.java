/*
 * Describes the CardSmith table as static descriptors built once in the static initializer: the
 * TableDescriptor first, then five columns built against it, then a primary key on AccountKey
 * alone. Unlike the device tables alongside it, it declares no secondary indexes and no
 * foreign-key relations, so nothing here links AccountKey to AccountTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Contains a listing of CardSmith account definitions in the system.
 */
public class CardSmithTable extends DatabaseTable
{
	static	public	final	TableDescriptor		Table;
	static	public	final 	FieldDescriptor		AccountKey;
	static	public	final 	FieldDescriptor		Environment;
	static	public	final 	FieldDescriptor		CardAcceptorID;
	static	public	final 	FieldDescriptor		CardAcceptorTerminalID;
	static	public	final 	FieldDescriptor		MerchantCategoryCode;

	static	public	final	IndexDescriptor		PK_CARDSMITH;

	static
	{
		Table = new TableDescriptor("CardSmith", "CardSmith accounts in the system");
		
		AccountKey = new FieldDescriptor(Table, "AccountKey", SqlDataType.getIntegerType(), true, "The key for the CardSmith account");
		// The only column here built with the six-argument form, passing 1 ahead of the
		// description; the other four use the five-argument form.
		Environment = new FieldDescriptor(Table, "Environment", SqlDataType.getIntegerType(), true, "1", "The CardSmith Environment: Host and Port");
		CardAcceptorID = new FieldDescriptor(Table, "CardAcceptorID", SqlDataType.getVarcharType(15), true, "The CardSmith merchant ID");
		CardAcceptorTerminalID = new FieldDescriptor(Table, "CardAcceptorTerminalID", SqlDataType.getVarcharType(8), true, "The CardSmith terminal ID");
		MerchantCategoryCode = new FieldDescriptor(Table, "MerchantCategoryCode", SqlDataType.getIntegerType(), true, "The CardSmith merchant category code");

		PK_CARDSMITH = new IndexDescriptor(Table, "PK_CARDSMITH");
		PK_CARDSMITH.addField(AccountKey);
		Table.setPrimaryKey(PK_CARDSMITH);
	}
}
