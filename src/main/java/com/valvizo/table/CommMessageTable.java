/*
 * Declares the CommMessage table's column descriptors and a primary key on CommKey, which the
 * static block sets once every descriptor exists.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CommMessageTable extends DatabaseTable {
	/**
	 * The table description here is the four-character string "null", not a null reference.
	 * CommKey below passes an actual null as its description.
	 */
	public final static TableDescriptor Table =
			new TableDescriptor("CommMessage", "null");

	public final static FieldDescriptor CommKey =
			new FieldDescriptor(Table, "CommKey",
			SqlDataType.getIntegerType(), true,
			null);

	public final static FieldDescriptor MessageID =
			new FieldDescriptor(Table, "MessageID",
			SqlDataType.getIntegerType(), true,
			"Message ID");

	public final static FieldDescriptor DefaultMessage =
			new FieldDescriptor(Table, "DefaultMessage",
			SqlDataType.getVarcharType(250), true,
			"Default Message");

	public final static FieldDescriptor CustomMessage =
			new FieldDescriptor(Table, "CustomMessage",
			SqlDataType.getVarcharType(250), false,
			"Custom Message");

	/**
	 * The column name string uses the same spelling as the constant, MessageLineLenght.
	 */
	public final static FieldDescriptor MessageLineLenght =
			new FieldDescriptor(Table, "MessageLineLenght",
			SqlDataType.getSmallIntType(), true,
			"Message Line Length");

	public final static FieldDescriptor UseCustom =
			new FieldDescriptor(Table, "UseCustom",
			SqlDataType.getSmallIntType(), true,
			"Use Custom");

	public final static FieldDescriptor Language =
			new FieldDescriptor(Table, "Language",
			SqlDataType.getSmallIntType(), true,
			"Language");

	public final static FieldDescriptor MsgGroup =
			new FieldDescriptor(Table, "MsgGroup",
			SqlDataType.getVarcharType(50), true,
			"Message Group");

	public final static FieldDescriptor MsgType =
			new FieldDescriptor(Table, "MsgType",
			SqlDataType.getVarcharType(50), false,
			"Message Type");

	public final static FieldDescriptor DSCR =
			new FieldDescriptor(Table, "DSCR",
			SqlDataType.getVarcharType(150), false,
			"Description");

	public final static FieldDescriptor CODE =
			new FieldDescriptor(Table, "CODE",
			SqlDataType.getNumericType(1, 1), false,
			"Code");

	/**
	 * The Java constant is PK_COMMMESSAGE, while the name string given to the descriptor is
	 * "PK_COMMESSAGE". Java code uses the first and the descriptor carries the second.
	 */
	public final static IndexDescriptor PK_COMMMESSAGE =
			new IndexDescriptor(Table, "PK_COMMESSAGE");

	static {
		// CommKey alone forms the key, so each CommKey value identifies at most one row whatever
		// its MessageID or Language.
		PK_COMMMESSAGE.addField(CommKey);

		Table.setPrimaryKey(PK_COMMMESSAGE);
	}
}
