/*
 * Describes the PriceSheet table with three columns and a primary key on PriceSheetID;
 * PriceSheetEntryTable references this table and that key column in its foreign key.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class PriceSheetTable extends DatabaseTable {

    public static final TableDescriptor Table = new TableDescriptor("PriceSheet", "Price sheets in the system");

    public static final FieldDescriptor PriceSheetID = new FieldDescriptor(Table, "PriceSheetID", SqlDataType.getIntegerType(), true, "The id of the price sheet");
    /**
     * The name is limited to 32 characters and the description to 255, and both pass false for the
     * flag the id column sets to true.
     */
    public static final FieldDescriptor PriceSheetName = new FieldDescriptor(Table, "PriceSheetName", SqlDataType.getVarcharType(32), false, "The name of the price sheet");
    public static final FieldDescriptor Description = new FieldDescriptor(Table, "Description", SqlDataType.getVarcharType(255), false, "The description of the price sheet");

    public static final IndexDescriptor PK_PRICESHEET = new IndexDescriptor(Table, "PK_PRICESHEET");

    static {
        PK_PRICESHEET.addField(PriceSheetID);
        Table.setPrimaryKey(PK_PRICESHEET);
    }
}
