/*
 * Declares the PriceLineSheetEntry table, the numbered lines belonging to a price line sheet, with
 * a composite primary key of sheet id and entry number, an index on the sheet id, and a relation
 * back to PriceLineSheetTable.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PriceLineSheetEntryTable extends DatabaseTable
{
	public static final TableDescriptor		Table					= new TableDescriptor("PriceLineSheetEntry", "Price line sheet entry in the system");

	public static final FieldDescriptor		PriceLineSheetID = new FieldDescriptor(Table, "PriceLineSheetID", SqlDataType.getIntegerType(), true, "The id of the priceline sheet for the entry");
	/**
	 * A small integer, so entry numbers stay within the SQL smallint range and repeat freely
	 * across different sheets.
	 */
	public static final FieldDescriptor		EntryNo 		 = new FieldDescriptor(Table, "EntryNo", SqlDataType.getSmallIntType(), true, "Entry Number for the priceline sheet");
	public static final FieldDescriptor		Description		 = new FieldDescriptor(Table, "Description", SqlDataType.getVarcharType(100), true, "The description of the price line");
	public static final FieldDescriptor		Cost			 = new FieldDescriptor(Table, "Cost", SqlDataType.getNumericType(19,4), true, "The price line cost");
	public static final FieldDescriptor		CreatedDate      = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");

	public static final IndexDescriptor		PK_PRICELNSHEETENTRY = new IndexDescriptor(Table, "PK_PRICELNSHEETENTRY");
	public static final IndexDescriptor		IX_PRICELNSHEETENTRY_PRICELNSHEET = new IndexDescriptor(Table, "IX_PRICELNSHEETENTRY_PLS");
	public static final RelationDescriptor	FK_PRICELNSHEETENTRY_PRICELNSHEET = new RelationDescriptor(Table, "FK_PRICELNSHEETENTRY_PLS", PriceLineSheetTable.Table);

	static
	{
		// With sheet id and entry number as the key, sheet 7 can hold entries 1 and 2 while sheet
		// 8 also holds an entry 1, but sheet 7 cannot hold two entries numbered 1.
		PK_PRICELNSHEETENTRY.addField(PriceLineSheetID);
		PK_PRICELNSHEETENTRY.addField(EntryNo);
		Table.setPrimaryKey(PK_PRICELNSHEETENTRY);
		
		IX_PRICELNSHEETENTRY_PRICELNSHEET.addField(PriceLineSheetID);
		Table.addIndex(IX_PRICELNSHEETENTRY_PRICELNSHEET);
		
		// Ties each entry's sheet id to PriceLineSheetTable.PriceLineSheetID, which initializes
		// that class first because its column constant is read here.
		FK_PRICELNSHEETENTRY_PRICELNSHEET.addRelation(PriceLineSheetTable.PriceLineSheetID, PriceLineSheetID);
		Table.addRelation(FK_PRICELNSHEETENTRY_PRICELNSHEET);
	}
}
