/*
 * Describes the UpdateHistory table with three field descriptors: an integer UpdateKey, a date
 * UpdateDate and a varchar(100) UpdateVersion. Each descriptor receives Table in its constructor.
 * Java runs the static field initialisers in textual order before the static block. So Table, the
 * fields and PK_UPDATEHISTORY all exist by the time the block links them. The primary key is a
 * single-column index on UpdateKey, and the static block is the only place it is attached to
 * Table. Each field passes true as its fourth argument.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * UpdateHistory Table Class definition
 *   
 */
public class UpdateHistoryTable extends DatabaseTable {

    /**
     * TableDescriptor contains metadata about the table
     */
    public static final TableDescriptor Table = new TableDescriptor("UpdateHistory", "History of Installed Updates");
    
    /**
     * Definition for the Key field.
     */
    public static final FieldDescriptor Key = new FieldDescriptor(
                                                Table, 
                                                "UpdateKey", 
                                                 SqlDataType.getIntegerType(),
                                                 true, 
                                                 "The unique key entries");
    /**
     * Definition for the UpdateDate field.
     */
    public static final FieldDescriptor UpdateDate = new FieldDescriptor(
                                                Table, 
                                                "UpdateDate", 
                                                 SqlDataType.getDateType(true),
                                                 true, 
                                                 "The date of the update");
    /**
     * Definition for the UpdateVersion field.
     */
    public static final FieldDescriptor UpdateVersion = new FieldDescriptor(
                                                Table, 
                                                "UpdateVersion", 
                                                 SqlDataType.getVarcharType(100),
                                                 true, 
                                                 "The version after the update");
    
    /**
     * Definition for the PK_UpdateHistory primary key fields
     */
    public static final IndexDescriptor PK_UPDATEHISTORY = new IndexDescriptor(
                                                Table,
                                                "PK_UPDATEHISTORY");

    static{
        // The key column is added before the index is handed to setPrimaryKey, so the table
        // receives a primary key that already names UpdateKey.
        PK_UPDATEHISTORY.addField(Key);

        // Set the primary key for the table
        Table.setPrimaryKey(PK_UPDATEHISTORY);        
    }
}
