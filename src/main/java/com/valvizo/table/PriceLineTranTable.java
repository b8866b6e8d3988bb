/*
 * Describes the PriceLineTran table as static metadata: one TableDescriptor, ten column
 * descriptors bound to it, and a primary-key index. Java runs static initialisers in textual
 * order, so every descriptor already exists when the static block at the end adds the key column
 * to the index and sets that index as the table's primary key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PriceLineTranTable extends DatabaseTable{
	
	 public static final TableDescriptor Table = new TableDescriptor("PriceLineTran", "Price Line Transaction");
	
	 /**
	  * The column name is spelled priceLineKey, starting in lower case, unlike the Java field name
	  * and the other columns of this table.
	  */
	 public static final FieldDescriptor PriceLineKey = new FieldDescriptor(Table, "priceLineKey", SqlDataType.getIntegerType(), true, "The unique key for the Price Line Transaction entry.");
	 public static final FieldDescriptor TranKey = new FieldDescriptor(Table, "TranKey", SqlDataType.getIntegerType(), true, "The key for the transaction");
	 public static final FieldDescriptor PriceLineSheetID = new FieldDescriptor(Table, "PriceLineSheetID", SqlDataType.getIntegerType(), true, "The key for the price line sheet id");
	 /**
	  * Declared as a small integer, the same type PriceSheetEntryTable uses for its own EntryNo
	  * column.
	  */
	 public static final FieldDescriptor EntryNo = new FieldDescriptor(Table, "EntryNo", SqlDataType.getSmallIntType(), true, "Entry Number for the priceline sheet");
	 public static final FieldDescriptor PriceLineID = new FieldDescriptor(Table, "PriceLineID", SqlDataType.getIntegerType(), true, "The key for the price line id");
	 public static final FieldDescriptor NoOfItem = new FieldDescriptor(Table, "NoOfItem", SqlDataType.getIntegerType(), true, "The key for the number of items");
	 public static final FieldDescriptor PaymentType = new FieldDescriptor(Table, "PaymentType", SqlDataType.getCharType(32),true, "The PaymentType of entry");
	 /**
	  * Notes and PayStation pass false for the flag that every other column of this table sets to
	  * true.
	  */
	 public static final FieldDescriptor Notes = new FieldDescriptor(Table, "Notes", SqlDataType.getVarcharType(200),false, "Notes for the Price Line Transaction if any");
	 public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true),true, "The date of the create");
	 
	 public static final FieldDescriptor PayStation  = new FieldDescriptor(Table, "PayStation", SqlDataType.getVarcharType(200),false, "ReleaseStation name for Price Line Transaction");
	 
	 
	 public static final IndexDescriptor PK_PRICE_LINE_TRAN = new IndexDescriptor(Table, "PK_PRICE_LINE_TRAN");
	 
	 static {
		   
		   // Only this one column goes into the index, so the primary key here is single-column,
		   // unlike the two-column key of PriceSheetEntryTable.
		   PK_PRICE_LINE_TRAN.addField(PriceLineKey);
		   Table.setPrimaryKey(PK_PRICE_LINE_TRAN);
		

		  }

}
