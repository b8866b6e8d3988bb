package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Holds the next free key of each keyed table column. KeyCounterDataBean reserves keys from here
 * in blocks; records are not numbered by the database.
 */
public class KeyCounterTable extends DatabaseTable
{
	public static final TableDescriptor Table = new TableDescriptor("KeyCounter", "The next free key of each keyed table column");

	/**
	 * TableName and FieldName together form the primary key, so each keyed column has exactly one
	 * counter row.
	 */
	public static final FieldDescriptor TableName = new FieldDescriptor(Table, "TableName", SqlDataType.getVarcharType(65), true, "The table the key belongs to");
	public static final FieldDescriptor FieldName = new FieldDescriptor(Table, "FieldName", SqlDataType.getVarcharType(65), true, "The key column of the table");
	/**
	 * For example, if keys 100 to 109 have been reserved, KeyValue reads 110.
	 */
	public static final FieldDescriptor KeyValue = new FieldDescriptor(Table, "KeyValue", SqlDataType.getIntegerType(), true, "The first key not yet handed out");

	public static final IndexDescriptor PK_KEYCOUNTER = new IndexDescriptor(Table, "PK_KEYCOUNTER");

	static
	{
		PK_KEYCOUNTER.addField(TableName);
		PK_KEYCOUNTER.addField(FieldName);
		Table.setPrimaryKey(PK_KEYCOUNTER);
	}
}
