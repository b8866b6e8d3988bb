/*
 * Declares the PriceLineSheet table, whose four columns describe a named sheet, with the sheet id
 * as its single-column primary key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PriceLineSheetTable extends DatabaseTable
{
	public static final TableDescriptor		Table            = new TableDescriptor("PriceLineSheet", "Price Line sheets in the system");

	public static final FieldDescriptor		PriceLineSheetID   = new FieldDescriptor(Table, "PriceLineSheetID", SqlDataType.getIntegerType(), true, "The id of the price line sheet");
	public static final FieldDescriptor		PriceLineSheetName = new FieldDescriptor(Table, "PriceLineSheetName", SqlDataType.getVarcharType(32), true, "The name of the price line sheet");
	public static final FieldDescriptor		Description        = new FieldDescriptor(Table, "Description", SqlDataType.getVarcharType(255), false, "The description of the price line sheet");
	public static final FieldDescriptor		CreatedDate        = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");
	
	public static final IndexDescriptor		PK_PRICELINESHEET = new IndexDescriptor(Table, "PK_PRICELINESHEET");

	static
	{
		// The primary key is the only index declared on this table; PriceLineSheetEntryTable
		// points its relation at this same id column.
		PK_PRICELINESHEET.addField(PriceLineSheetID);
		Table.setPrimaryKey(PK_PRICELINESHEET);
	}
}
